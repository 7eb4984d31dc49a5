/*
 * Routes bridge calls by their name field to one User helper or one Order helper, both built once
 * per activity and web view. Each helper gets the raw data string and the page's callback and
 * answers through that callback. Calls that cannot be read, or whose name is unknown, get the
 * failure JSON from ResultCallBack.
 */
package com.fenlazo.buscommon.buscode.utils;

import com.fenlazo.buscommon.buscode.BusCodeBridgeWebViewActivity;
import com.fenlazo.buscommon.buscode.biz.Order;
import com.fenlazo.buscommon.buscode.biz.User;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeWebView;
import com.fenlazo.buscommon.buscode.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtil;

/**
 * Dispatches a page's "dd.native.call" by the name it carries ({"name":"user.get","params":{...}}):
 * user.get, user.getRefundAccount, order.nativeAliPay, order.wxPay. Any other call is answered
 * with a failure.
 */
public class JsManager {
    private final User mUser;
    private final Order mOrder;

    /**
     * Both helpers share the same web view and activity, so one JsManager serves one page.
     */
    public JsManager(BusCodeBridgeWebViewActivity activity, BridgeWebView webView) {
        mUser = new User(webView, activity);
        mOrder = new Order(webView, activity);
    }

    public void dispatchTask(String data, CallBackFunction function) {
        // If data is not JSON or has no name, a warning is logged and this starting value matches
        // no case, so the default failure answer is sent.
        String name = "";
        try {
            name = new JSONObject(data).getString("name");
        } catch (JSONException e) {
            LogUtil.warn("dd.native.call: " + e.getMessage());
        }
        switch (name) {
            case "user.get":
                // The whole raw string is passed on, not just params, and the helper reads it
                // again itself.
                mUser.get(data, function);
                break;
            case "user.getRefundAccount":
                mUser.getRefundAccount(data, function);
                break;
            case "order.nativeAliPay":
                mOrder.nativeAliPay(data, function);
                break;
            case "order.wxPay":
                mOrder.wxPay(data, function);
                break;
            default:
                function.onCallBack(new ResultCallBack().onResultCallBack(1, "失败", null));
        }
    }
}
