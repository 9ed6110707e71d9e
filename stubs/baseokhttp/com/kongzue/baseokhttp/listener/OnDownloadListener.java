/* Stand-in for com.kongzue.baseokhttp (see HttpRequest): the progress and end of a download. */
package com.kongzue.baseokhttp.listener;

import java.io.File;

public interface OnDownloadListener {
    void onDownloadSuccess(File file);

    void onDownloading(int progress);

    void onDownloadFailed(Exception e);
}
