/*
 * Single-method callback through which a handler returns one answer string, for example
 * ResultCallBack's JSON.
 */
package com.fenlazo.buscommon.buscode.jsbridge;

/** Passes a handler's answer back to the page that called it. */
public interface CallBackFunction {
    void onCallBack(String data);
}
