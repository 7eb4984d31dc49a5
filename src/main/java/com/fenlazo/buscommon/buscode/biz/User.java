/*
 * Answers bridge calls about the signed-in user and collects a refund account for the page. get
 * returns the user id, phone and ApiConfig.accessId from the application's SystemGlobalVar.
 * getRefundAccount stores the page's callback in the static refundCallBack and opens a chooser.
 * The Alipay path runs getAliAuthInfo, then AuthTask on a worker thread, then aliAuthHandler, then
 * getAliUserInfo, and finally HangZhouRefund, which sends channel and payee details back through
 * refundCallBack. A code posted to the static weixinAuthHandler under WEIXIN_AUTH feeds
 * getWxUserInfo and then HangZhouRefund. Because refundCallBack is static, a newer
 * getRefundAccount call replaces the callback that any flow still pending will answer.
 */
package com.fenlazo.buscommon.buscode.biz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.buscode.BusCodeBridgeWebViewActivity;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeWebView;
import com.fenlazo.buscommon.buscode.jsbridge.CallBackFunction;
import com.fenlazo.buscommon.buscode.utils.ResultCallBack;
import com.fenlazo.sys.SystemGlobalVar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import alipay.AuthResult;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import util.JsonGetRequest;
import util.LogUtil;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private Context mContext;
    private BridgeWebView mBridgeWebView;
    /**
     * what values for aliAuthHandler; WEIXIN_AUTH equals SDK_PAY_FLAG, but they go to different
     * handlers, so they do not clash.
     */
    public static final int ALI_AUTH = 101;
    public static final int ALI_AUTH_FAIL = 102;
    public static final int WEIXIN_AUTH = 1;
    /**
     * Shared by every User instance and by the static WeChat path; each flow answers it once,
     * through HangZhouRefund or a failure branch.
     */
    static CallBackFunction refundCallBack;
    AlertDialog refundDialog;
    SystemGlobalVar globalVar;
    private CallBackFunction mCallBackFunction;
    public User(BridgeWebView mBridgeWebView, Context context) {
        this.mBridgeWebView = mBridgeWebView;
        this.mContext = context;
        // The application object must be a SystemGlobalVar, otherwise this cast throws
        // ClassCastException in the constructor.
        globalVar =  (SystemGlobalVar)context.getApplicationContext();
    }

    public static Handler weixinAuthHandler = new Handler() {

        @SuppressWarnings({ "unchecked", "unused" })
        public void handleMessage(@SuppressLint("HandlerLeak") Message msg) {
            // 微信授权页回调方法
            switch (msg.what) {
                case WEIXIN_AUTH: {
                    // msg.obj carries the authorisation code as text.
                    String resultInfo = msg.obj.toString();
                    getWxUserInfo(resultInfo);    //获取微信用户userId
                }
                break;
            }
        }
    };




    //退款账号
    public void getRefundAccount(String data, CallBackFunction function){
        refundCallBack = function;
        // The list has a single entry, so which is 0 and the Alipay path runs.
        final String[] items = {"支付宝退款"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择退款方式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(mContext, items[which], Toast.LENGTH_SHORT).show();
                if (which == 0) {
                    //支付宝退款
                    getAliAuthInfo();
                } else { //微信退款
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_auth";
                    ((BusCodeBridgeWebViewActivity) mContext).getIwxapi().sendReq(req);
                }
                // The dialog closes right away; the chosen flow goes on asynchronously and answers
                // refundCallBack later.
                refundDialog.dismiss();
            }
        });
        refundDialog = builder.create();
        refundDialog.show();
    }


    //请求支付宝授权信息
    private void getAliAuthInfo(){
        // Each showLoading is matched by dismissLoading in both the success and the error
        // listener.
        globalVar.showLoading(mContext);
        //提交参数
        HashMap<String, Object> params = new HashMap();
        try {
            // The app token is sent as "code"; if getToken throws, the request still goes out
            // without it.
            params.put("code", globalVar.getToken());

        }catch (Exception e) {
            e.printStackTrace();
        }

        String url = ApiConfig.baseUrl+"app/login/getAliAuth.do";
        // buildQuery turns params into a query string appended to the URL, so this is a GET.
        JsonGetRequest jsonRequest = new JsonGetRequest(url+JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server replies with a "success" boolean, the auth info string under
                    // "obj" on success, and an error text under "msg" otherwise.
                    boolean success = response.getBoolean("success");
                    if(success){
                        final String authInfo = response.getString("obj");
                        // authV2 blocks while the user authorises, so it runs on its own thread
                        // and hands its result to aliAuthHandler as a message.
                        Runnable authRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造AuthTask 对象
                                AuthTask authTask = new AuthTask((BusCodeBridgeWebViewActivity) mContext);
                                // 调用授权接口，获取授权结果
                                Map<String, String> result = authTask.authV2(authInfo, true);

                                AuthResult authResult = new AuthResult(result, true);
                                String resultStatus = authResult.getResultStatus();
                                // 判断resultStatus 为“9000”且result_code
                                // 为“200”则代表授权成功
                                String msg = new String();
                                Message message = new Message();
                                // Success yields ALI_AUTH with the auth code; anything else yields
                                // ALI_AUTH_FAIL with the memo text.
                                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                    // 授权成功后，取 auth_code 调接口换取用户信息
                                    msg = authResult.getAuthCode();
                                    message.what = ALI_AUTH;
                                } else {
                                    // 授权失败
                                    msg = authResult.getMemo();
                                    message.what = ALI_AUTH_FAIL;
                                }
                                message.obj = msg;
                                aliAuthHandler.sendMessage(message);
                            }
                        };

                        // 异步调用
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    }else{
                        if (!response.getBoolean("success")) {
                            String errorInfo = response.getString("msg");
                            ToastUtil.show(mContext, errorInfo);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after either branch and after a JSONException, while the AuthTask thread
                // may still be running.
                globalVar.dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
                globalVar.dismissLoading();
                // A network failure ends the flow by answering the page with code 1.
                refundCallBack.onCallBack(new ResultCallBack().onResultCallBack(1, "失败", null));
            }
        });
        SystemGlobalVar.requestQueue.add(jsonRequest);
    }

    @SuppressWarnings("unused")
    public Handler aliAuthHandler = new Handler() {

        @SuppressWarnings({ "unchecked", "unused" })
        public void handleMessage(@SuppressLint("HandlerLeak") Message msg) {
            // 支付宝授权结果回调
            switch (msg.what) {

                //支付宝退款用户授权
                case ALI_AUTH: {
                    String resultInfo = msg.obj.toString();
                    // The auth code moves the chain on to the server lookup of the Alipay user id.
                    getAliUserInfo(resultInfo);    //获取支付宝用户userId
                }
                break;
                case ALI_AUTH_FAIL: {
                    String resultInfo = msg.obj.toString();
                    ToastUtil.show(mContext, "失败！   "+resultInfo);
                    // A failed authorisation ends the flow by answering the page with code 1.
                    refundCallBack.onCallBack(new ResultCallBack().onResultCallBack(1, "失败", null));

                }
                break;
                default:
                    break;
            }
        };
    };


    //请求用户的userId
    private void getAliUserInfo(String auth_code){
        globalVar.showLoading(mContext);
        //提交参数
        HashMap<String, Object> params = new HashMap();
        try {
            // Sends both the app token and the auth code obtained from AuthTask.
            params.put("code", globalVar.getToken());
            params.put("auth_code", auth_code);
        }catch (Exception e) {
            e.printStackTrace();
        }

        String url = ApiConfig.baseUrl+"app/login/getAliUserInfo.do";
        JsonGetRequest jsonRequest = new JsonGetRequest(url+JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getBoolean("success")){
                        JSONObject json = response.getJSONObject("obj");
                        String userId = json.getString("userId");
                        // The Alipay path reports channelType 2, payeeType 1, the server's userId
                        // as the account, and an empty appId.
                        HangZhouRefund(2, 1, userId, "");
                    }else{
                        if (!response.getBoolean("success")) {
                            String errorInfo = response.getString("msg");
                            ToastUtil.show(mContext, errorInfo);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                globalVar.dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
                globalVar.dismissLoading();
                refundCallBack.onCallBack(new ResultCallBack().onResultCallBack(1, "失败", null));
            }
        });
        SystemGlobalVar.requestQueue.add(jsonRequest);
    }



    //请求用户的userId
    private static void getWxUserInfo(String auth_code) {
        //提交参数
        HashMap<String, Object> params = new HashMap();
        try {
            params.put("code", SystemGlobalVar.getInstance().getToken());
            params.put("auth_code", auth_code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = ApiConfig.baseUrl + "app/login/getWxUserInfo.do";
        JsonGetRequest jsonRequest = new JsonGetRequest(url + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        JSONObject json = response.getJSONObject("obj");
                        String openId = json.getString("openid");
                        // The WeChat path reports channelType 1, payeeType 3, the openid as the
                        // account, and ApiConfig.wxAppId as appId.
                        HangZhouRefund(1, 3, openId, ApiConfig.wxAppId);
                    } else {
                        if (!response.getBoolean("success")) {
                            String errorInfo = response.getString("msg");
                            ToastUtil.show(SystemGlobalVar.getInstance(), errorInfo);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SystemGlobalVar.getInstance(), "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
            }
        });
        SystemGlobalVar.getInstance();
        SystemGlobalVar.requestQueue.add(jsonRequest);
    }



    //发给H5退款方式
    public static void HangZhouRefund(int channelType, int payeeType, String payeeAccount, String appId){
        JSONObject result = new JSONObject();
        try {
            result.put("channelType", channelType);
            result.put("payeeType", payeeType);
            result.put("payeeAccount", payeeAccount);
            result.put("appId", appId);

            String messageStr = new ResultCallBack().onResultCallBack(0, "成功", result);
            refundCallBack.onCallBack(messageStr);
        } catch (JSONException e) {
            e.printStackTrace();

            String messageStr = new ResultCallBack().onResultCallBack(1, "失败", null);
            refundCallBack.onCallBack(messageStr);
        }
    }






    //获取用户信息
    public void get(String data, CallBackFunction function) {
        // The incoming data is ignored; only the callback is kept.
        mCallBackFunction = function;
        JSONObject result = new JSONObject();
        try {
            // Reads the userid and phone from SystemGlobalVar's login info; only JSONException is
            // caught here.
            result.put("userId", globalVar.getLoginInfo().getUserid());
            result.put("mobile", globalVar.getLoginInfo().getPhone());
            result.put("accessId", ApiConfig.accessId);
            LogUtil.log(result.toString());

            String messageStr = new ResultCallBack().onResultCallBack(0, "成功", result);
            mCallBackFunction.onCallBack(messageStr);
        } catch (JSONException e) {
            e.printStackTrace();

            String messageStr = new ResultCallBack().onResultCallBack(1, "失败", null);
            mCallBackFunction.onCallBack(messageStr);
        }
    }








}
