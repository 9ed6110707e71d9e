/*
 * Shows the large JPEG images found on one post page and acts on a tapped image. onCreate fetches
 * the page at Module.link, keeps the second image of each paragraph when it passes a filter, and
 * hands the list to DetailsAdapter. Tapping an item opens a four-entry menu: save into DCIMPath,
 * share a hidden temporary copy, or download into one of two fixed names under FileCachePath.
 * Sharing sets SharePath, calls openFileThirdApp, and leaves it to onResume to delete that copy
 * once the activity is back in front.
 */
package com.norveren.AtlasPlus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.BaseResponseListener;
import com.kongzue.baseokhttp.listener.OnDownloadListener;
import com.kongzue.baseokhttp.util.Parameter;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopMenu;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.norveren.AtlasPlus.Class.Module;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class DetailsActivity extends AppCompatActivity {
    /**
     * Set to the MD5 of the image picked with Share; onResume deletes the dot-prefixed copy named
     * from it. Empty until then.
     */
    private String SharePath="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The light status-bar flag exists from API 23 (M), so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); }
        RecyclerView re=findViewById(R.id.re);
        re.setLayoutManager(new LinearLayoutManager(this));
        Module.init(this);
        TextView tv_title=findViewById(R.id.tv_title);
        // Module.title and Module.link are static values the list screen sets just before starting
        // this activity, so they describe the tapped post.
        tv_title.setText(Module.title);
        tv_title.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/1.ttf"));

        WaitDialog.show("正在获取图片");
        // Requests the post page with a desktop-browser User-Agent entry; the callback receives
        // either the page text in o or an exception in e.
        HttpRequest.GET(this,Module.link,
                new Parameter().add("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36")
                , null, new BaseResponseListener() {
            @Override
            public void response(Object o, Exception e) {
                // Dismissed before the branch, so the wait dialog closes on success and on failure
                // alike.
                WaitDialog.dismiss();
                if(e==null)
                {
                    ArrayList<DetailsData> arrayList=new ArrayList<>();
                    // Each <p> element is checked on its own, and at most one image per paragraph
                    // is kept.
                    for (Element p:Jsoup.parse((String) o).getElementsByTag("p"))
                    {
                        DetailsData data=new DetailsData();
                        // eq(1) picks the second <img> in the paragraph; with fewer than two
                        // images the selection is empty and attr returns an empty string, which
                        // the filter below drops.
                        data.image=p.getElementsByTag("img").eq(1).attr("src");
                        Log.d( "response: ",p.html() );
                        // Kept only if the address contains both "/large/" and "jpg" and is not
                        // the one fixed excluded address; e.g. a src containing "/large/a.jpg"
                        // passes, one containing "/thumb/a.jpg" does not.
                        if(data.image.contains("/large/")&&data.image.contains("jpg")&&
                                !data.image.equals("http://i0.wp.com/tva1.sinaimg.cn/large/0073YlnVgy1h9z3ebj3mnj30at0attab.jpg"))
                        {
                            arrayList.add(data);
                        }
                    }
                    // The adapter is built once from the finished list; the page is loaded only
                    // once, so no later notify call is made.
                    DetailsAdapter adapter=new DetailsAdapter(R.layout.item_details,arrayList);
                    re.setAdapter(adapter);
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                            // position indexes arrayList, the list the adapter was built from, so
                            // the tapped item and the looked-up entry match.
                            DetailsData data=arrayList.get(position);
                            // Menu indexes 0 to 3 follow this array's order and select the switch
                            // cases below.
                            PopMenu.show(view.findViewById(R.id.iv_image),new String[]{"保存","分享","设为主页横图","设为软件启动图"}).
                                    setOnMenuItemClickListener(new OnMenuItemClickListener<PopMenu>() {
                                        @Override
                                        public boolean onClick(PopMenu dialog, CharSequence text, int index) {
                                            // Runs before every menu action, so the folder exists
                                            // for the save and share downloads; mkdirs also
                                            // creates missing parent folders.
                                            if(!new File(Module.DCIMPath).exists()){
                                                new File(Module.DCIMPath).mkdirs();
                                            }
                                            switch (index){
                                                case 0:
                                                    // The saved name is the current time in milliseconds
                                                    // appended straight to DCIMPath, e.g. 1000 gives
                                                    // DCIMPath + "1000.jpg", so DCIMPath must end in a
                                                    // separator, and saves made in different
                                                    // milliseconds do not overwrite each other.
                                                    HttpRequest.DOWNLOAD(DetailsActivity.this, data.image, new File(Module.DCIMPath + TimeUtils.getNowMills()+".jpg"), new OnDownloadListener() {
                                                        @Override
                                                        public void onDownloadSuccess(File file) {
                                                            Module.Toast("已保存 -> "+file.getAbsolutePath());
                                                            //通知系统相册更新
                                                            try {
                                                                // The scan broadcast makes the gallery index the new
                                                                // file; if sending it throws, the saved file stays
                                                                // and only a toast reports the problem.
                                                                DetailsActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                                        Uri.fromFile(file)));
                                                            }catch (Exception e){
                                                                Module.Toast("通知系统相册更新失败");
                                                            }
                                                        }

                                                        @Override
                                                        public void onDownloading(int progress) {
                                                        }
                                                        @Override
                                                        public void onDownloadFailed(Exception e) {
                                                            Module.Toast("保存失败");
                                                        }
                                                    });
                                                    break;
                                                case 1:
                                                    // Stored before the download starts so onResume can
                                                    // rebuild the same hidden file name; a later share
                                                    // replaces it.
                                                    SharePath=Module.MD5(data.image);
                                                    WaitDialog.show("准备图片中...");
                                                    // The copy is named "." + MD5 of the URL + ".jpg";
                                                    // the leading dot hides it from ordinary directory
                                                    // listings, and sharing the same URL again reuses
                                                    // the same name.
                                                    HttpRequest.DOWNLOAD(DetailsActivity.this, data.image, new File(Module.DCIMPath +"."+ Module.MD5(data.image)+".jpg"), new OnDownloadListener() {
                                                        @Override
                                                        public void onDownloadSuccess(File file) {
                                                            WaitDialog.dismiss();
                                                            // Only reached on success; the wait dialog is closed
                                                            // first so it does not stay over the share chooser.
                                                            openFileThirdApp(DetailsActivity.this,file.getAbsolutePath());
                                                        }

                                                        @Override
                                                        public void onDownloading(int progress) {
                                                        }
                                                        @Override
                                                        public void onDownloadFailed(Exception e) {
                                                            WaitDialog.dismiss();
                                                            Module.Toast("准备图片失败");
                                                        }
                                                    });
                                                    break;
                                                case 2:
                                                    // Written to the fixed name "Home Page Map" under
                                                    // FileCachePath, so each choice replaces the
                                                    // previous home image; the toast comes only after
                                                    // the download finishes.
                                                    HttpRequest.DOWNLOAD(DetailsActivity.this, data.image, new File(Module.FileCachePath + "Home Page Map"), new OnDownloadListener() {
                                                        @Override
                                                        public void onDownloadSuccess(File file) {
                                                            Module.Toast("设置成功");
                                                        }

                                                        @Override
                                                        public void onDownloading(int progress) {
                                                        }
                                                        @Override
                                                        public void onDownloadFailed(Exception e) {
                                                            Module.Toast("设置失败");
                                                        }
                                                    });
                                                    break;
                                                case 3:
                                                    // Same as case 2, but into the fixed name "Startup
                                                    // diagram", so only the last chosen launch image is
                                                    // kept.
                                                    HttpRequest.DOWNLOAD(DetailsActivity.this, data.image, new File(Module.FileCachePath + "Startup diagram"), new OnDownloadListener() {
                                                        @Override
                                                        public void onDownloadSuccess(File file) {
                                                            Module.Toast("设置成功");
                                                        }

                                                        @Override
                                                        public void onDownloading(int progress) {
                                                        }
                                                        @Override
                                                        public void onDownloadFailed(Exception e) {
                                                            Module.Toast("设置失败");
                                                        }
                                                    });
                                                    break;
                                                default:
                                                    Module.Toast("还没写");
                                                    break;
                                            }
                                            return false;
                                        }
                                    });
                        }
                    });
                }else{
                    // On a failed request the exception text is shown in a dialog and no list is
                    // set.
                    MessageDialog.show("加载失败",e.toString())
                            .setOkButton("我知道了", new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog dialog, View v) {
                                    return false;
                                }
                            });
                }
            }
        });
    }
    //调用第三方软件分享文件
    public void openFileThirdApp(Context context, String path) {
        File file = new File(path);
        //解决android.os.FileUriExposedException
        checkFileUriExposure();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets startActivity work even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri mFileUri=Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, mFileUri);
        intent.setType("*/*");  //此处可发送多种文件
        // createChooser makes the user pick the target app on every share.
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
    /**
     * 重置 StrictMode 的 VmPolicy，使 file:// Uri 可以分享给其他应用
     */
    private void checkFileUriExposure() {
        // Only applied from API 18 (JELLY_BEAN_MR2); lower versions keep their current policy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the share chooser; the name is built the
        // same way as in case 1, so it matches the shared copy.
        if(new File(Module.DCIMPath +"."+ SharePath+".jpg").exists())
        {
            //部分手机做不到删除
            new File(Module.DCIMPath +"."+ SharePath+".jpg").delete();
        }
    }
}
