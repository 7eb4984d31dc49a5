/*
 * BridgeWebView looks it up by handler name and runs it on the main thread.
 */
package com.fenlazo.buscommon.buscode.jsbridge;

/** Native handler of a page's call: gets the call's data and answers through the function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
