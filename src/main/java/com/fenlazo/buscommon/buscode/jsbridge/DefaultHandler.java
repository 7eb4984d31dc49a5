/*
 * Ignores the call's data and answers at once with ResultCallBack's code 1 failure and null data,
 * the same answer JsManager gives a name it does not know.
 */
package com.fenlazo.buscommon.buscode.jsbridge;

import com.fenlazo.buscommon.buscode.utils.ResultCallBack;

/** Takes a call whose handler name is not registered and answers it with a failure. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack(new ResultCallBack().onResultCallBack(1, "失败", null));
    }
}
