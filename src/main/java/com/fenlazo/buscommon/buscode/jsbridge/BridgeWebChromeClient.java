/*
 * Copies each page title that WebView reports into the title bar, after the default handling has
 * run.
 */
package com.fenlazo.buscommon.buscode.jsbridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenlazo.buscommon.buscode.BusCodeBridgeWebViewActivity;

/** Puts the page's title in the title bar of the bridge page. */
public class BridgeWebChromeClient extends WebChromeClient {
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Only a WebView whose context is that activity gets its title shown; any other context
        // drops the title.
        if (view.getContext() instanceof BusCodeBridgeWebViewActivity) {
            ((BusCodeBridgeWebViewActivity) view.getContext()).getLayout_title().setText(title);
        }
    }
}
