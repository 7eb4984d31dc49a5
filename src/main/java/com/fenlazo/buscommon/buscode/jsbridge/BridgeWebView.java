/*
 * Pages reach this view through the object added under JS_OBJECT. Each call hops to the main
 * thread twice, once to run the handler and once to send the answer, so a handler may answer from
 * any thread. Handlers live in a name map, and registering the same name again overwrites the
 * earlier handler.
 */
package com.fenlazo.buscommon.buscode.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose pages call native handlers by name. A page calls
 * JsBridge.callHandler(handlerName, data, callbackId); the handler registered under that name
 * (else the default handler) runs on the main thread, and its answer comes back to the page as
 * window.onJsBridgeResponse(callbackId, answer).
 */
public class BridgeWebView extends WebView {
    public static final String JS_OBJECT = "JsBridge";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context) {
        super(context);
        // A plain WebViewClient keeps link navigation inside this view.
        setWebViewClient(new WebViewClient());
        // Only the methods marked @JavascriptInterface, here callHandler, are reachable from the
        // page.
        addJavascriptInterface(this, JS_OBJECT);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Called by a page (on the WebView's JavaScript thread). */
    @JavascriptInterface
    public void callHandler(final String handlerName, final String data, final String callbackId) {
        // JavaScript interface calls arrive off the main thread, while the handlers and
        // evaluateJavascript expect to run on it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An unknown handler name falls back to defaultHandler.
                BridgeHandler handler = handlers.get(handlerName);
                (handler != null ? handler : defaultHandler).handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(final String answer) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns both values into quoted, escaped JS
                                // strings, so an answer {"ok":1} arrives as "{\"ok\":1}", and a
                                // null answer becomes "". The && guard skips the call when the
                                // page defines no onJsBridgeResponse.
                                evaluateJavascript("window.onJsBridgeResponse && window.onJsBridgeResponse("
                                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null);
                            }
                        });
                    }
                });
            }
        });
    }
}
