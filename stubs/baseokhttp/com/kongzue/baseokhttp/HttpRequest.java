/*
 * Stand-in for com.kongzue.baseokhttp, which no registry here serves: only the members the app calls.
 * The HTTP work is OkHttp's; every answer comes back on the main thread.
 */
package com.kongzue.baseokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.listener.BaseResponseListener;
import com.kongzue.baseokhttp.listener.OnDownloadListener;
import com.kongzue.baseokhttp.util.Parameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void GET(Context context, String url, Parameter parameter, BaseResponseListener listener) {
        GET(context, url, null, parameter, listener);
    }

    /**
     * Sends the headers and adds the parameters to the query. The listener gets the body text and null
     * on a 2xx answer; else no result (null) and the exception.
     */
    public static void GET(Context context, String url, Parameter headers, Parameter parameter, BaseResponseListener listener) {
        Call call;
        try {
            call = client.newCall(request(url, headers, parameter));
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.response(null, e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.response(null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = checked(response)) {
                    String text = body.string();
                    main.post(() -> listener.response(text, null));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    /** Writes the body into file, making its folder, then reports the file or the failure. */
    public static void DOWNLOAD(Context context, String url, File file, OnDownloadListener listener) {
        Call call;
        try {
            call = client.newCall(request(url, null, null));
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onDownloadFailed(e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = checked(response)) {
                    file.getParentFile().mkdirs();
                    long length = body.contentLength(), done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = length > 0 ? (int) (done * 100 / length) : 0;
                            main.post(() -> listener.onDownloading(progress));
                        }
                    }
                    main.post(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static Request request(String url, Parameter headers, Parameter parameter) {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (parameter != null) {
            for (Map.Entry<String, String> entry : parameter.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(httpUrl.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
        }
        return request.build();
    }

    private static ResponseBody checked(Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        return response.body();
    }
}
