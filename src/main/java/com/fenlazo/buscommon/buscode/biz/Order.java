/*
 * Turns bridge calls that carry JSON into native payment requests. Both methods read a "params"
 * object from the data and answer the page through the CallBackFunction with a ResultCallBack
 * JSON: code 0 "成功" or code 1 "失败". Both rely on the Context being a BusCodeBridgeWebViewActivity.
 * nativeAliPay runs PayTask on a worker thread and posts the result to that activity's mHandler.
 * wxPay sends a PayReq through the activity's IWXAPI. The page's callback is answered before the
 * payment finishes, so the real outcome reaches the page only through the handler's reload or
 * redirect.
 */
package com.fenlazo.buscommon.buscode.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fenlazo.buscommon.buscode.BusCodeBridgeWebViewActivity;
import com.fenlazo.buscommon.buscode.event.NativeAliPayEvent;
import com.fenlazo.buscommon.buscode.event.WxPayEvent;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeWebView;
import com.fenlazo.buscommon.buscode.jsbridge.CallBackFunction;
import com.fenlazo.buscommon.buscode.utils.ResultCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import config.ApiConfig;

import util.LogUtil;

import org.json.JSONObject;

public class Order {
    /**
     * Cast to Activity for PayTask and to BusCodeBridgeWebViewActivity for its handler and IWXAPI;
     * nativeAliPay checks the type before posting, but wxPay casts without checking.
     */
    private Context mContext;
    private BridgeWebView mBridgeWebView;

    public static final String DEMO_INFO =
            "appid=YOUR_APP_ID&" +
                    "charset=utf-8&" +
                    "format=JSON&" +
                    "method=alipay.trade.app.pay&" +
                    "notify_url=https://203.0.113.10/alipay/notify&" +
                    "sign_type=RSA2&" +
                    "timestamp=2017-06-15 15:09:07&" +
                    "version=1.0&" +
                    "biz_content={" +
                    "\\\"subject\\\":\\\"定制公交\\\"," +
                    "\\\"out_trade_no\\\":\\\"10588455452\\\"," +
                    "\\\"timeout_express\\\":\\\"5m\\\"," +
                    "\\\"total_amount\\\":\\\"0.01\\\"," +
                    "\\\"product_code\\\":\\\"QUICK_MSECURITY_PAY\\\"" +
                    "}&" +
                    "sign=JBlBONlQ0VXd++pdogA3bunqFcDQxd0ACxYB7GkIHDyT1Mxq4FgJ97J1lx7Husf5K2e64RREurkEHkmmyHYgAnJ8WwQRmm/ZMC43CwhqQCrdaKQwesHrOl8EeB8k9RZnyFYW1YautOUcvu0s9OuZ+kQYlOAqJuj6c6PjtPvg7Xnwx2BiUwK3G8C0atFTXPheGq9K9Xa+vnG7pan5+c/xaGL51YogGnRcQKsmYPt2TeKXj5yeRKPMTSgtYkT6nL0xe4RRIBP5wNIs827/3uXttXnBhS8z7Q5jS2+BSvyJvGgr0R3waDNuL1/ylj9iHWfXKA/WsvjN26yuZvYDBEB49Q==";



    public Order(BridgeWebView mBridgeWebView, Context context) {
        this.mBridgeWebView = mBridgeWebView;
        this.mContext = context;
    }


    //阿里支付
    public void nativeAliPay(String data, CallBackFunction function) {
        try {
            // data must be JSON with a "params" object holding orderInfo, redirectUrl and
            // isCancelDo; a missing key throws JSONException into the outer catch, which answers
            // code 1.
            JSONObject obj = new JSONObject(data);
            final JSONObject params = obj.getJSONObject("params");
            final NativeAliPayEvent nativeAliPayEvent = new NativeAliPayEvent();
            nativeAliPayEvent.setOrderInfo(params.getString("orderInfo"));
            nativeAliPayEvent.setRedirectUrl(params.getString("redirectUrl"));
            nativeAliPayEvent.setCancelDo(params.getBoolean("isCancelDo"));


            // payV2 blocks until the user leaves the payment flow, so it runs off the UI thread.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        PayTask alipay = new PayTask((Activity) mContext);
                        Map<String, String> result = alipay.payV2(nativeAliPayEvent.getOrderInfo(), true);
                        // The result map is the only thing mHandler receives, so the redirect
                        // target is added to it here.
                        result.put("redirectUrl", params.getString("redirectUrl"));
                        LogUtil.info("msp", result.toString());

                        //在支付页面的时候，由BridgeWebView取回Handler句柄，通知支付状态
                        if (mContext instanceof BusCodeBridgeWebViewActivity) {
                            Message msg = new Message();
                            // SDK_PAY_FLAG selects the payment branch of the activity's handler.
                            msg.what = BusCodeBridgeWebViewActivity.SDK_PAY_FLAG;
                            msg.obj = result;
                            ((BusCodeBridgeWebViewActivity) mContext).getmHandler().sendMessage(msg);
                        }
                        nativeAliPayEvent.setRedirectUrl(params.getString("redirectUrl"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // 异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();



            // Sent as soon as the thread starts, so code 0 means the payment was launched, not
            // that it succeeded.
            String callbackJson = new ResultCallBack().onResultCallBack(0, "成功", null);
            function.onCallBack(callbackJson);

        } catch (Exception e) {
            e.printStackTrace();
            String callbackJson = new ResultCallBack().onResultCallBack(1, "失败", null);
            function.onCallBack(callbackJson);
        }
    }

    //微信支付
    public void wxPay(String data, CallBackFunction function) {
        try {

            // params must hold partnerid, noncestr, timestamp, package, sign, redirectUrl and
            // prepayid; any missing key leads to the code 1 answer below.
            JSONObject obj = new JSONObject(data);
            JSONObject params = obj.getJSONObject("params");
            WxPayEvent wxPayEvent = new WxPayEvent();
            // The app id comes from ApiConfig.wxAppId, the same one registered in the activity's
            // onCreate, and is never taken from the page.
            wxPayEvent.setAppid(ApiConfig.wxAppId);
            wxPayEvent.setPartnerid(params.getString("partnerid"));
            wxPayEvent.setNoncestr(params.getString("noncestr"));
            wxPayEvent.setTimestamp(params.getString("timestamp"));
            wxPayEvent.setPackageX(params.getString("package"));
            wxPayEvent.setSign(params.getString("sign"));
            wxPayEvent.setRedirectUrl(params.getString("redirectUrl"));


            PayReq request = new PayReq();

            request.appId = wxPayEvent.getAppid();
            request.partnerId = wxPayEvent.getPartnerid();
            request.prepayId = params.getString("prepayid");
            request.packageValue = params.getString("package");
            request.nonceStr = params.getString("noncestr");
            request.timeStamp = params.getString("timestamp");
            request.sign = params.getString("sign");


            // sendReq reports whether the request was handed over; when it was, the activity is
            // finished, but finish does not destroy it at once, so the callback below still runs.
            boolean sent = ((BusCodeBridgeWebViewActivity) mContext).getIwxapi().sendReq(request);
            if (sent) {
                ((Activity) mContext).finish();
            }

            // Code 0 is sent whether or not sendReq succeeded.
            String callbackJson = new ResultCallBack().onResultCallBack(0, "成功", null);
            function.onCallBack(callbackJson);


        } catch (Exception e) {
            e.printStackTrace();
            String callbackJson = new ResultCallBack().onResultCallBack(1, "失败", null);
            function.onCallBack(callbackJson);

        }

    }


}
