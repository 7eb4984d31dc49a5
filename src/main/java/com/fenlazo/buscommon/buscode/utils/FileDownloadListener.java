/*
 * WebView download callback that ignores the headers and size and asks the system to open the URL
 * through an ACTION_VIEW intent.
 */
package com.fenlazo.buscommon.buscode.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.fenlazo.sys.SystemGlobalVar;

/** Hands a file the page downloads to the system's viewer. */
public class FileDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent starts from SystemGlobalVar, the Application subclass, not from an Activity,
        // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SystemGlobalVar.getInstance().startActivity(intent);
    }
}
