/*
 * Screen for topping up an IC card. The user enters a card number, can look up the holder's name
 * and ID number, picks one of six fixed amounts from a three-column grid, chooses WeChat Pay or
 * Alipay and ticks the privacy agreement. The recharge button checks these in turn and opens a
 * confirmation dialog; confirming calls submitRecharge, which re-reads the grid selection and
 * branches on payType. Both order submissions build the same parameter map, encrypt its JSON with
 * a fresh AES key, RSA-encrypt that key, and POST both. Alipay then pays on a worker thread and
 * reports back through payHandler, while WeChat receives a signed PayReq.
 */
package com.fenlazo.buscommon.iccardrecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.LoginActivity;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.usercenter.YinsixieyiActivity;
import com.fenlazo.encryptionutil.AES;
import com.fenlazo.encryptionutil.BASE64;
import com.fenlazo.encryptionutil.RSA;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import alipay.PayResult;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import util.JsonGetRequest;
import util.JsonPostRequest;
import util.LogUtil;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ICCardRechargeActivity extends AppCompatActivity {
    /**
     * Set from the application context in onCreate; supplies the loading indicator, the login
     * token and login info, while requests go through the static SystemGlobalVar.requestQueue.
     */
    SystemGlobalVar app = null;
    @BindView(R.id.btn_check)
    Button btnCheck;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_cardNumber)
    TextView tvCardNumber;
    @BindView(R.id.iv_weixin_choice)
    ImageView ivWeixinChoice;
    @BindView(R.id.rl_weixinpay)
    RelativeLayout rlWeixinpay;
    @BindView(R.id.iv_alipay_choice)
    ImageView ivAlipayChoice;
    @BindView(R.id.rl_alipay)
    RelativeLayout rlAlipay;
    @BindView(R.id.iv_weixin_logo)
    ImageView ivWeixinLogo;
    @BindView(R.id.iv_alipay_logo)
    ImageView ivAlipayLogo;
    @BindView(R.id.tv_weixin)
    TextView tvWeixin;
    @BindView(R.id.tv_alipay)
    TextView tvAlipay;

    /**
     * These three are looked up in initView, not bound; amountList gets its layout manager and
     * adapter only after initView has run.
     */
    private RecyclerView amountList;
    private EditText cardNumberInput;
    private Button rechargeButton;
    /**
     * Kept in a field so the dialog's own cancel and confirm views can dismiss it; it is replaced
     * on every showConfirmDialog call.
     */
    AlertDialog confirmDialog;
    @BindView(R.id.cb_yinsi)
    CheckBox cb_yinsi;
    @BindView(R.id.tv_yinsi)
    TextView tv_yinsi;

    private IcCardPriceAdapter amountAdapter;
    /**
     * Amounts in yuan, since the dialog appends 元. The adapter's selected position indexes this
     * array, so position 3 gives the price string "100".
     */
    private int[] amounts = {10, 30, 50, 100, 150, 200};
    /**
     * Created anew on each successful WeChat order response.
     */
    IWXAPI weixinApi;
    /**
     * Read from the launching Intent's "location" extra; when it is null the order carries no lat
     * or lng.
     */
    LatLng location;
    /**
     * Empty until a payment tile is tapped. "1" means WeChat and "2" means Alipay; submitRecharge
     * sends no order for any other value.
     */
    String payType = "";
    /**
     * Set to this in onCreate so the anonymous listeners and callbacks have a Context.
     */
    ICCardRechargeActivity activity;
    /**
     * Shows the back arrow, which finishes the screen, sets the title, and finds the three unbound
     * views. onCreate must call it before initListeners, which uses rechargeButton.
     */
    private void initView() {
        ImageView btnBack = findViewById(R.id.fanhui);
        TextView layout_title = findViewById(R.id.layout_title);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_title.setText("IC卡充值");

        cardNumberInput = findViewById(R.id.edt_phone);
        amountList = findViewById(R.id.rv_recharge);
        rechargeButton = findViewById(R.id.btn_recharge);
    }

    //查询卡信息
    private void queryCardInfo() {
        // Both callbacks dismiss the loading indicator. The success callback does so after its
        // catch, so a malformed reply still clears it.
        app.showLoading(this);
        final Map<String, String> paramMap = new HashMap<String, String>();
        try {
            // Sent untrimmed, unlike the value the recharge button checks.
            paramMap.put("cardNo", cardNumberInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = ApiConfig.baseUrl + "app/entityCard/query_cardInfo.do";
        // GET with the card number appended by buildQuery. On success true, obj.name and
        // obj.idcard fill the two labels; otherwise the server's msg is toasted.
        JsonGetRequest cardInfoRequest = new JsonGetRequest(url + JsonGetRequest.buildQuery(paramMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                tvName.setText(response.getJSONObject("obj").getString("name"));
                                tvCardNumber.setText(response.getJSONObject("obj").getString("idcard"));
                            } else {
                                ToastUtil.show(activity, response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        app.dismissLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
                        app.dismissLoading();
                    }
                });
        // Nothing is sent until the request is added to the shared queue; the listeners run later
        // on the main thread.
        SystemGlobalVar.requestQueue.add(cardInfoRequest);
    }

    // 提交支付宝订单
    private void submitAlipayOrder(final String price) {
        app.showLoading(this);
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> keyData = new HashMap<String, String>();

        try {
            // Per-request secret: 12 SecureRandom bytes in Base64 give a 16-character key. It
            // encrypts the order JSON and travels RSA-encrypted alongside it.
            String secret = AES.randomKey();
            // The Base64 text decodes to the public key bytes that RSA.getPublikKey turns into the
            // key wrapping the secret. submitWeixinOrder uses the same text.
            byte[] keyBytes = BASE64.decoderByte("MIHfMA0GCSqGSIb3DQEBAQUAA4HNADCByQKBwQDCzk46/h9EtJSJ/L7UTGLzceF0i4VJXVdZ91SDHbb7Za5qB5YIirUkbzFsFmZ5ELo/HBNzYomT+4h9Uyu4HWkolPMLEgwB1l22kFaosKwq0f8RNykhF978nPuc0ksJShDt2djJqahnPrp3+8iqu6UNKY8UPJr8I85V5/3k/HKKJEb2soeuBm6FRvlJu9RRqhXBWayJpNlMrEicCzheFAd20Uw7MH4KTUNR0rMkzcHEgL3lVB+9PJCTv6u/d4cO//kCAwEAAQ==");

            String encryptedSecret = RSA.encode(secret, RSA.getPublikKey(keyBytes));

            // The login token travels as code. orderType "0" marks a recharge, and price is the
            // string taken from amounts, for example "50".
            params.put("code", app.getToken());
            params.put("type", ApiConfig.appType);
            params.put("cardNum", cardNumberInput.getText().toString()); // 卡号
            params.put("orderType", "0");// 0表示充值订单
            params.put("price", price);   // 价格
            // Latitude and longitude are sent as decimal strings through string concatenation, and
            // only when a location was passed in.
            if (location != null) {
                params.put("lat", location.latitude + "");
                params.put("lng", location.longitude + "");
            }

            // Gson turns the map into a flat JSON object of string values, and AES encrypts that
            // text with the per-request secret.
            String jsonstr = new Gson().toJson(params);

            String encryptedJson = AES.encrypt(jsonstr, secret);
            keyData.put("data", encryptedJson);
            keyData.put("key", encryptedSecret);

        } catch (Exception e) {
            // If any step above throws, the stack trace is printed and the request below is still
            // sent with whatever keyData holds by then.
            e.printStackTrace();
        }

        String url = ApiConfig.baseUrl + "app/order/makeOrder.do";
        // POST to makeOrder.do with keyData as the body. On success, obj is the order string
        // handed to the Alipay SDK.
        JsonPostRequest jsonRequest = new JsonPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                final String orderInfo = response.getString("obj");
                                // payV2 waits for the Alipay flow to end and must not run on the
                                // main thread, so it runs here. Its result map returns to the main
                                // thread as message 1 on payHandler.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(ICCardRechargeActivity.this);
                                        Map<String, String> result = alipay
                                                .payV2(orderInfo, true);
                                        LogUtil.info("msp", result.toString());

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payHandler.sendMessage(msg);
                                    }
                                };
                                // 在子线程中调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                if (!response.getBoolean("success")) {
                                    // errorCode "201" means the login expired. The config_user
                                    // preferences, token, login info and all WebStorage data are
                                    // cleared, then the login screen opens with act_from
                                    // "UserSettings". Any other code only toasts msg.
                                    if (response.getString("errorCode").equals("201")) {
                                        ToastUtil.show(activity, "登录状态过期，请重新登录");
                                        // 清除登录信息
                                        SharedPreferences settings = activity
                                                .getSharedPreferences(
                                                        "config_user",
                                                        Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings
                                                .edit();
                                        editor.clear();
                                        editor.commit();
                                        app.setToken("");
                                        app.setLoginInfo(null);
                                        WebStorage.getInstance().deleteAllData();
                                        Intent toLogin = new Intent(
                                                activity,
                                                LoginActivity.class);
                                        toLogin.putExtra("act_from",
                                                "UserSettings");
                                        startActivity(toLogin);
                                    } else {
                                        ToastUtil.show(activity,
                                                response.getString("msg"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs once the Alipay thread has merely started, so the indicator is gone
                        // while the Alipay UI is shown.
                        app.dismissLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
                app.dismissLoading();

            }
        }, keyData);

        SystemGlobalVar.requestQueue.add(jsonRequest);
    }

    /**
     * Wires the two payment tiles, the privacy-policy link, the lookup button and the recharge
     * button. Each tile sets payType and restyles both tiles so that only one looks chosen.
     */
    private void initListeners() {
        rlWeixinpay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Choosing WeChat gives its tile the highlighted background, white text and a
                // checked mark, and resets the Alipay tile to its unselected look.
                payType = "1";
                rlWeixinpay.setBackgroundResource(R.drawable.bt_iccardrecharge_weixin);
                ivWeixinLogo.setImageResource(R.drawable.icon_weixinpay);
                tvWeixin.setTextColor(getResources().getColor(R.color.white));
                ivWeixinChoice.setImageResource(R.drawable.icon_iccard_xuanzhong);

                rlAlipay.setBackgroundResource(R.drawable.bt_iccardrecharge_pay_weixuan);
                ivAlipayLogo.setImageResource(R.drawable.icon_alipay);
                tvAlipay.setTextColor(getResources().getColor(R.color.lightBlue));
                ivAlipayChoice.setImageResource(R.drawable.icon_iccard_weixuan);
            }
        });

        rlAlipay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // The mirror of the WeChat tile: Alipay is highlighted and the WeChat tile gets
                // its unselected drawables and green text.
                payType = "2";
                rlWeixinpay.setBackgroundResource(R.drawable.bt_iccardrecharge_pay_weixuan);
                ivWeixinLogo.setImageResource(R.drawable.icon_weixin_weixuan);
                tvWeixin.setTextColor(getResources().getColor(R.color.greena_weixin));
                ivWeixinChoice.setImageResource(R.drawable.icon_iccard_weixuan);

                rlAlipay.setBackgroundResource(R.drawable.bt_iccardrecharge_alipay);
                ivAlipayLogo.setImageResource(R.drawable.icon_alipay_white);
                tvAlipay.setTextColor(getResources().getColor(R.color.white));
                ivAlipayChoice.setImageResource(R.drawable.icon_iccard_xuanzhong);
            }
        });

        // 隐私政策
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, YinsixieyiActivity.class);
                startActivity(intent);
            }
        });

        // The lookup is independent of recharging; the recharge button does not need it to have
        // run.
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCardInfo();
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and each failure toasts and stops: empty card number,
                // fewer than 6 characters after trimming, no payment method, no amount (-1),
                // agreement unchecked. For example, "12345" fails the length check even when
                // everything else is set.
                String cardNumber = cardNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(cardNumber)) {
                    Toast.makeText(activity, "请输入充值卡号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (cardNumber.length() < 6) {
                    Toast.makeText(activity, "请输入正确的充值卡号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(payType)) {
                    Toast.makeText(activity, "请选择充值方式", Toast.LENGTH_SHORT).show();
                    return;
                }

                int selectedPosition = amountAdapter.getSelectedPosition();
                if (selectedPosition == -1) {
                    {
                        Toast.makeText(activity, "请选择充值金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (!cb_yinsi.isChecked()) {
                    Toast.makeText(activity, "请阅读并同意《用户协议与隐私政策》", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Position 0 gives "10". No order is sent until the user confirms in the dialog.
                String price = ""+amounts[selectedPosition];
                showConfirmDialog(price);
            }
        });
    }

    /**
     * Builds a non-cancellable dialog from a custom layout showing the untrimmed card number and
     * the amount. Because of setCancelable(false), only the layout's cancel and confirm views
     * close it.
     */
    private void showConfirmDialog(String money) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ICCardRechargeActivity.this);
        builder.setTitle("请确认");
        builder.setCancelable(false);
        View view = View.inflate(ICCardRechargeActivity.this, R.layout.dialog_icrecharge_confirm, null);
        TextView tv_cardNumber = view.findViewById(R.id.tv_cardNumber);
        TextView tv_money = view.findViewById(R.id.tv_money);
        TextView sercurity_tv_cancel = view.findViewById(R.id.sercurity_tv_cancel); // 取消
        TextView sercurity_tv_positive = view.findViewById(R.id.sercurity_tv_positive); // 确定

        // 充值卡号
        tv_cardNumber.setText("充值卡号：" + cardNumberInput.getText().toString());
        // 充值金额
        tv_money.setText("充值金额：" + money + "元");

        sercurity_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        sercurity_tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // The money shown is not passed on; submitRecharge reads the amount from the
                // adapter again.
                submitRecharge();
            }
        });

        builder.setView(view);
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Re-reads the grid selection and still toasts and stops on -1. Then it dispatches on payType:
     * "1" goes to submitWeixinOrder and "2" to submitAlipayOrder.
     */
    private void submitRecharge() {
        int selectedPosition = amountAdapter.getSelectedPosition();
        if (selectedPosition == -1) {
            {
                Toast.makeText(ICCardRechargeActivity.this, "请选择充值金额", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String price = ""+amounts[selectedPosition];

        if (payType.equals("1")) {
            submitWeixinOrder(price);
        } else if (payType.equals("2")) {
            submitAlipayOrder(price);
        }
    }

    // 提交微信订单
    private void submitWeixinOrder(final String price) {
        // Builds the same encrypted body as submitAlipayOrder but posts it to wxPay.do. On
        // success, obj holds the prepay fields that are copied into a WeChat PayReq.
        app.showLoading(this);
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> keyData = new HashMap<String, String>();

        try {
            String secret = AES.randomKey();
            byte[] keyBytes = BASE64.decoderByte("MIHfMA0GCSqGSIb3DQEBAQUAA4HNADCByQKBwQDCzk46/h9EtJSJ/L7UTGLzceF0i4VJXVdZ91SDHbb7Za5qB5YIirUkbzFsFmZ5ELo/HBNzYomT+4h9Uyu4HWkolPMLEgwB1l22kFaosKwq0f8RNykhF978nPuc0ksJShDt2djJqahnPrp3+8iqu6UNKY8UPJr8I85V5/3k/HKKJEb2soeuBm6FRvlJu9RRqhXBWayJpNlMrEicCzheFAd20Uw7MH4KTUNR0rMkzcHEgL3lVB+9PJCTv6u/d4cO//kCAwEAAQ==");

            String encryptedSecret = RSA.encode(secret, RSA.getPublikKey(keyBytes));

            params.put("code", app.getToken());
            params.put("type", ApiConfig.appType);
            params.put("cardNum", cardNumberInput.getText().toString());
            params.put("orderType", "0");// 0表示充值订单
            params.put("price", price);
            if (location != null) {
                params.put("lat", location.latitude + "");
                params.put("lng", location.longitude + "");
            }
            String jsonstr = new Gson().toJson(params);

            String encryptedJson = AES.encrypt(jsonstr, secret);
            keyData.put("data", encryptedJson);
            keyData.put("key", encryptedSecret);


        } catch (Exception e) {
            e.printStackTrace();
        }


        String url = ApiConfig.baseUrl + "app/order/wxPay.do";
        JsonPostRequest jsonRequest = new JsonPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                JSONObject prepayInfo = response.getJSONObject("obj");

                                // 注册微信APPID
                                weixinApi = WXAPIFactory.createWXAPI(activity, null);
                                // The app is registered with the configured id before sendReq, and
                                // the same id goes into req.appId.
                                weixinApi.registerApp(ApiConfig.wxAppId);

                                // 组装微信payreq
                                PayReq req = new PayReq();
                                req.appId = ApiConfig.wxAppId;
                                // Each field is read by its lowercase JSON name. A missing field
                                // throws JSONException, which is printed, so sendReq is skipped.
                                req.partnerId = prepayInfo.getString("partnerid");
                                req.prepayId = prepayInfo.getString("prepayid");
                                req.packageValue = prepayInfo.getString("package");
                                req.nonceStr = prepayInfo.getString("noncestr");
                                req.timeStamp = prepayInfo.getString("timestamp");
                                req.sign = prepayInfo.getString("sign");


                                // 发起微信支付请求
                                if (weixinApi.sendReq(req)) {
                                    activity.finish();
                                }

                            } else {
                                if (!response.getBoolean("success")) {
                                    // Same session-expiry handling as in submitAlipayOrder: code
                                    // 201 clears the stored login and opens LoginActivity.
                                    if (response.getString("errorCode").equals("201")) {
                                        ToastUtil.show(activity, "登录状态过期，请重新登录");
                                        // 清除登录信息
                                        SharedPreferences settings = activity
                                                .getSharedPreferences(
                                                        "config_user",
                                                        Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings
                                                .edit();
                                        editor.clear();
                                        editor.commit();
                                        app.setToken("");
                                        app.setLoginInfo(null);
                                        WebStorage.getInstance().deleteAllData();
                                        Intent toLogin = new Intent(
                                                activity,
                                                LoginActivity.class);
                                        toLogin.putExtra("act_from",
                                                "UserSettings");
                                        startActivity(toLogin);
                                    } else {
                                        ToastUtil.show(activity,
                                                response.getString("msg"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        app.dismissLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
                app.dismissLoading();

            }
        }, keyData);

        SystemGlobalVar.requestQueue.add(jsonRequest);
    }

    // 支付宝支付结果回调
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult;
            switch (msg.what) {
                case 1:
                    payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Status "9000" shows a success toast and finishes the screen 1200 ms later.
                    // Any other status toasts a failure and leaves the screen open for another
                    // try.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(activity,
                                "支付成功");
                        new Handler().postDelayed(new Runnable() {  //稍微延迟，让用户看到支付成功提示
                            public void run() {
                                finish();
                            }
                        }, 1200);
                    } else {
                        ToastUtil.show(activity,
                                "支付失败");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView comes before ButterKnife.bind and findViewById, app and
        // activity are set before any listener can fire, and initView runs before initListeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iccardrecharge);
        app = (SystemGlobalVar) this.getApplicationContext();
        activity = this;

        ButterKnife.bind(this);

        location = getIntent().getParcelableExtra("location");

        initView();
        initListeners();

        // Three columns lay the six amounts out in two rows; the adapter is created from the same
        // amounts array that submitRecharge indexes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        amountList.setLayoutManager(gridLayoutManager);

        amountAdapter = new IcCardPriceAdapter(amounts);
        amountList.setAdapter(amountAdapter);
    }
}
