/*
 * Shows the bus ride QR code inside this screen and sends the user on to card, recharge, records,
 * help and identity authentication pages. onCreate trades the app login token for a code token in
 * getQrCodeToken, and loadQrcode then passes that token, userId and the empty physicalCardNo to
 * the embedded BusCodeView; onResume repeats the load whenever a token is already held. The result
 * codes the view reports decide what follows: a reported card number is saved in the "config_user"
 * preferences and posted encrypted to the server, code 10008 raises a balance dialog once, and a
 * button press with code 10005 runs getUserIdentity, which leads to authHangZhou either directly
 * or through AuthIdentityActivity and onActivityResult, ending in a fresh loadQrcode. Every page
 * opens in BusCodeBridgeWebViewActivity with "title" and "url" extras, and the url host is chosen
 * by ApiConfig.env.
 */
package com.fenlazo.buscommon.buscode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import codec.Base64Encoder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dtchuxing.buscode.sdk.BusCodeView;
import com.dtchuxing.buscode.sdk.code.GetBusCodeResult;
import com.dtchuxing.buscode.sdk.manager.AuthBusCodeManager;
import com.fenlazo.buscommon.LoginActivity;
import com.fenlazo.buscommon.R;
import com.fenlazo.encryptionutil.AES;
import com.fenlazo.encryptionutil.BASE64;
import com.fenlazo.encryptionutil.RSA;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import config.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.JsonGetRequest;
import util.JsonPostRequest;
import util.LogUtil;
import util.BitmapUtil;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BusCodeActivity extends AppCompatActivity {
    /**
     * Request code for startActivityForResult on AuthIdentityActivity; onActivityResult acts only
     * when this code comes back with RESULT_OK.
     */
    private static final int REQUESTCODE_AUTHIDENTITY = 100;
    SystemGlobalVar globalVar;

    BusCodeView buscodeView;
    BusCodeActivity context;

    /**
     * Code token set by getQrCodeToken's success callback; it stays null until that request
     * returns, which is why onResume tests it, and it is later passed to both setAuthMessage and
     * getBusCode.
     */
    private String token;
    /**
     * Never assigned in this class, so getBusCode always receives an empty string here; the view
     * reports the card number back through its callbacks instead.
     */
    private String physicalCardNo = "";//实体卡号
    /**
     * Filled in onCreate by joining the login user id with an empty string, which turns a numeric
     * id into text.
     */
    private String userId = "";//第三方的用户标识
    private String realName = ""; //用户名
    /**
     * After getUserIdentity or onActivityResult this holds the Base64 AES ciphertext from encrypt,
     * not the plain number, and it is empty if encryption failed.
     */
    private String idNumber = ""; //身份证号

    @BindView(R.id.tv_name)
    TextView tv_name; // 姓名

    @BindView(R.id.iv_head_photo)
    RoundedImageView iv_head_photo;

    //已获取token时重新加载乘车码
    @Override
    protected void onResume() {
        // On the first resume after onCreate the token request is still in flight, so that first
        // load comes from getQrCodeToken's callback; later resumes, for example on returning from
        // a web page, refresh the code.
        if (!TextUtils.isEmpty(token))
            loadQrcode();
        super.onResume();
    }

    @BindView(R.id.btn_mycard)
    Button btn_mycard;

    @BindView(R.id.btn_help)
    Button btn_help;

    ImageView fanhui;
    TextView layout_title;
    Button ok;
    private SharedPreferences sp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21; the flags let the layout extend under the now
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The layout must be inflated before ButterKnife.bind and findViewById, and bind must run
        // before initViews, because initViews attaches listeners to btn_mycard and btn_help.
        setContentView(R.layout.activity_bus_code);
        globalVar = (SystemGlobalVar) getApplication();
        context = this;
        ButterKnife.bind(this);
        initViews();
        LinearLayout content = findViewById(R.id.fl_content);
        // The view is created in code and added to fl_content; it must exist before
        // getQrCodeToken, since that request's callback calls loadQrcode, which uses buscodeView.
        buscodeView = new BusCodeView(this);
        content.addView(buscodeView);

        userId = globalVar.getLoginInfo().getUserid() + "";
        LogUtil.log("userid "+userId);
        tv_name.setText(globalVar.getLoginInfo().getName());
        getQrCodeToken();
        loadHeadPhoto();
        // 250 / 255 gives a screenBrightness of about 0.98, applied to this window only.
        setWindowBrightness(250);
    }

    // 是否已经弹框提示充值过
    boolean alertTipFlag = false;

    /**
     * Each button handler reads "cardNo" from the preferences at click time, so it uses the number
     * most recently saved by saveOther, or an empty string if none was saved yet. The "ok" button
     * is set GONE here, so its records handler runs only if the view is made visible again.
     */
    private void initViews() {
        fanhui = findViewById(R.id.fanhui);
        layout_title = findViewById(R.id.layout_title);
        fanhui.setVisibility(View.VISIBLE);

        fanhui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        layout_title.setText("乘车码");

        ok = findViewById(R.id.ok);
        ok.setVisibility(View.GONE);

        ok.setText("乘车记录");
        btn_mycard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                intent.putExtra("title", "卡包");

                sp = getSharedPreferences("config_user", MODE_PRIVATE);
                String cardNo = sp.getString("cardNo", "");
                String url = "";

                // env 1 selects the test host and env 2 the production host; any other value
                // leaves url empty and the web activity receives "".
                if (ApiConfig.env == 1) {
                    url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/index/cardList?cardno=" + cardNo;
                } else if (ApiConfig.env == 2) {
                    url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/index/cardList?cardno=" + cardNo;
                }

                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                intent.putExtra("title", "乘车记录");

                sp = getSharedPreferences("config_user", MODE_PRIVATE);
                String cardNo = sp.getString("cardNo", "");
                String url = "";

                if (ApiConfig.env == 1) {
                    url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/busRecord/index?cardno=" + cardNo;
                } else if (ApiConfig.env == 2) {
                    url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/busRecord/index?cardno=" + cardNo;
                }

                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                intent.putExtra("title", "用户须知");

                sp = getSharedPreferences("config_user", MODE_PRIVATE);
                String cardNo = sp.getString("cardNo", "");
                String url = "";

                if (ApiConfig.env == 1) {
                    url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/help/index?cardno=" + cardNo;
                } else if (ApiConfig.env == 2) {
                    url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/help/index?cardno=" + cardNo;
                }

                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading dialog and asks the server for the code token with the app token as
     * "code". A true "success" stores "obj" as token and starts loadQrcode; errorCode "201" is
     * treated as an expired login.
     */
    private void getQrCodeToken() {
        //换取乘车码token
        globalVar.showLoading(context);

        // 接口地址
        Map<String, String> params = new HashMap<>();
        params.put("code", globalVar.getToken());
        // buildQuery turns the params map into the query string of this GET request.
        String apiUrl = ApiConfig.baseUrl + "app/dtdream/getQrCodeToken.do" + JsonGetRequest.buildQuery(params);

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        token = response.getString("obj");
                        loadQrcode();

                    } else {
                        String errorCode = response.getString("errorCode");
                        // "201" is the only error code handled; any other failure just dismisses
                        // the loading dialog without a message, and a missing "errorCode" throws
                        // into the catch below.
                        if (errorCode.equals("201")) {
                            ToastUtil.show(context, "登录状态过期，请重新登录");
                            SharedPreferences sp = context.getSharedPreferences("config_user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // clear removes every key in "config_user", including the saved
                            // cardNo, and commit writes synchronously before LoginActivity starts.
                            editor.clear();
                            editor.commit();

                            globalVar.setToken("");
                            globalVar.setLoginInfo(null);
                            WebStorage.getInstance().deleteAllData();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("act_from", "UserSettings");
                            startActivity(intent);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try/catch so the loading dialog is dismissed even when parsing
                // throws.
                globalVar.dismissLoading();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, "网络异常", Toast.LENGTH_SHORT);
                globalVar.dismissLoading();
            }
        };

        JsonGetRequest jsonRequest = new JsonGetRequest(apiUrl, successListener, errorListener);

        SystemGlobalVar.requestQueue.add(jsonRequest);
    }

    /**
     * Entered from onButtonClick on code 10005. isNull is true both when "idNumber" is absent and
     * when it is JSON null; in that case the user enters identity data in AuthIdentityActivity,
     * otherwise the server values are encrypted and authHangZhou runs right away.
     */
    private void getUserIdentity() {
        //获取用户的身份证号和真实姓名
        globalVar.showLoading(context);

        Map<String, String> params = new HashMap<>();
        params.put("code", globalVar.getToken());
        String apiUrl = ApiConfig.baseUrl + "app/login/getUserIdentity.do" + JsonGetRequest.buildQuery(params);

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If "obj" is missing, getJSONObject throws, nothing further happens and only
                    // the loading dialog is dismissed.
                    JSONObject userIdentity = response.getJSONObject("obj");
                    //没有身份证信息
                    if (userIdentity.isNull("idNumber")) {
                        Intent intent = new Intent(context, AuthIdentityActivity.class);
                        startActivityForResult(intent, REQUESTCODE_AUTHIDENTITY);

                    } else {
                        realName = userIdentity.getString("name");
                        // encrypt returns "" on any failure, in which case authHangZhou sends an
                        // empty idNumber.
                        idNumber = encrypt(userIdentity.getString("idNumber"), ApiConfig.aesKey);

                        authHangZhou();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                globalVar.dismissLoading();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(context, "网络异常", Toast.LENGTH_SHORT);
                globalVar.dismissLoading();
            }
        };

        JsonGetRequest jsonRequest = new JsonGetRequest(apiUrl, successListener, errorListener);

        SystemGlobalVar.requestQueue.add(jsonRequest);
    }


    //实名认证
    public void authHangZhou() {

        // Sends realName, the encrypted idNumber, the code token and userId, so token must already
        // be set by getQrCodeToken. A failure toasts the result as code, a dash and the message;
        // success reloads the code so the view reflects the new authentication.
        AuthBusCodeManager.getInstance().setAuthMessage(realName, idNumber, token, userId,
                new AuthBusCodeManager.OnSetRealMessageResultListener() {
                    @Override
                    public void onFailure(GetBusCodeResult result) {
                        String code = result.getCode();
                        String msg = result.getMessage();
                        ToastUtil.show(context, code + "-" + msg);

                    }

                    @Override
                    public void onSucess(String result) {
                        loadQrcode();

                    }
                });
    }

    //获取乘车码
    private void loadQrcode() {
        LogUtil.log("加载乘车码");
        // Passes the always empty physicalCardNo; the listener's three callbacks carry the card
        // number and result codes that drive the rest of this screen.
        buscodeView.getBusCode(physicalCardNo, userId, token, new AuthBusCodeManager.OnGetBusCodeResultListener() {
            /**
             * 获取乘车码成功
             * cardNo 实体卡号
             */
            @Override
            public void onSucess(String cardNo) {
                // Saved under "cardNo" so the card-pack, records and help handlers in initViews
                // build their urls with it.
                saveOther("cardNo", cardNo);

                btn_mycard.setVisibility(View.VISIBLE);
                btn_help.setVisibility(View.VISIBLE);
            }

            /**
             * 获取乘车码失败
             * cardNo 实体卡号
             */
            @Override
            public void onFailure(GetBusCodeResult result, String cardNo) {
                String code = result.getCode();
                String msg = result.getMessage();


                // A failure can still report a card; only a non-empty number is saved locally and
                // posted through saveCardNo, and an empty one skips both.
                if (!TextUtils.isEmpty(cardNo)) {
                    saveOther("cardNo", cardNo);

                    saveCardNo(cardNo);
                }

                // 10005 and 10001 hide the card-pack and help buttons; every other code leaves
                // their visibility unchanged.
                if (code.equals("10005") || code.equals("10001")) {
                    btn_mycard.setVisibility(View.GONE);
                    btn_help.setVisibility(View.GONE);
                } else {
                    if (code.equals("10008")) {
                        // alertTipFlag lives as long as this activity instance, so although
                        // onResume reloads the code repeatedly, the balance dialog appears at most
                        // once per instance.
                        if (alertTipFlag) return;//弹过充值提示框则直接跳过

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("余额不足，请充值");
                        builder.setMessage("您当前的余额不足，为不影响正常乘车，请尽快充值！");
                        builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The recharge url uses the cardNo passed into this failure
                                // callback, not the value stored in preferences.
                                Intent intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                                intent.putExtra("title", "乘车码充值");
                                String url = "";
                                if (ApiConfig.env == 1) {
                                    url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/deposit/index?cardno=" + cardNo;

                                } else if (ApiConfig.env == 2) {
                                    url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/deposit/index?cardno=" + cardNo;

                                }

                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                        // Set right after show so any later 10008 result returns at the check
                        // above.
                        alertTipFlag = true;

                        return;
                    }

                }
            }

            /**
             * 乘车码页面按钮点击，按结果码跳转到对应页面
             * cardNo 实体卡号
             */
            @Override
            public void onButtonClick(GetBusCodeResult result, String cardNo) {
                String code = result.getCode();
                String msg = result.getMessage();
                Intent intent;
                String url = "";
                // 10001 and 10005 return early because they start their own flows; 10002, 10006
                // and 10007 break to the shared tail that adds the url and starts the activity.
                // The default case returns without navigating, which also keeps the tail from
                // running with intent never assigned.
                switch (code) {
                    case "10001":
                        intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                        intent.putExtra("title", "领取电子卡");
                        if (ApiConfig.env == 1) {
                            // 10001 puts its url directly and returns, since the shared tail would
                            // overwrite this extra with the empty url variable.
                            intent.putExtra("url", "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/index/getCardList");
                        } else if (ApiConfig.env == 2) {
                            intent.putExtra("url", "https://transportpay-thirdapp-h5.ibuscloud.com/pages/index/getCardList");
                        }
                        startActivity(intent);
                        return;
                    case "10002":
                        intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                        intent.putExtra("title", "乘车码充值");
                        if (ApiConfig.env == 1) {
                            url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/deposit/index?cardno=" + cardNo;
                        } else if (ApiConfig.env == 2) {
                            url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/deposit/index?cardno=" + cardNo;
                        }
                        break;
                    case "10005":
                        // Starts the identity chain: getUserIdentity, then authHangZhou, then
                        // loadQrcode on success.
                        getUserIdentity();
                        return;
                    case "10006":
                        intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                        intent.putExtra("title", "乘车记录");
                        if (ApiConfig.env == 1) {
                            url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/busRecord/index?cardno=" + cardNo;
                        } else if (ApiConfig.env == 2) {
                            url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/busRecord/index?cardno=" + cardNo;
                        }
                        break;
                    case "10007":
                        intent = new Intent(context, BusCodeBridgeWebViewActivity.class);
                        intent.putExtra("title", "帮助");
                        if (ApiConfig.env == 1) {
                            url = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/help/index?cardno=" + cardNo;
                        } else if (ApiConfig.env == 2) {
                            url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/help/index?cardno=" + cardNo;
                        }
                        break;
                    default:
                        return;
                }

                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the card number with hybrid encryption: a fresh random AES key encrypts a JSON object
     * holding the app token and cardNo, and that AES key is itself encrypted with the RSA public
     * key decoded from the embedded Base64 text. The body carries "data" (the AES ciphertext) and
     * "key" (the RSA-wrapped key).
     */
    private void saveCardNo(String cardNo) {

        //AES密钥
        String aesKey = "";
        //AES密钥通过RSA 加密后
        String encodeKey = "";

        Map<String, String> params = new HashMap<>();
        Map<String, String> data = new HashMap<>();

        try {
            //生成AES秘钥
            aesKey = AES.randomKey();
            //用RSA公钥加密AES密钥
            encodeKey = RSA.encode(aesKey, RSA.getPublikKey(BASE64.decoderByte("MIHfMA0GCSqGSIb4ZBGRVLNLY5QUVATWqTEGcAIDen32/h4UsRXZ/I2YAKGokmE6o3ISZZvA92VFLdl4Uo4wV4AErfDuktMjGdX8UBk/LMVdDxuZ+1l6Qvg9DTmhePYEYqfL0j07vAuinLlb4o5ULopaF883lLjh6gnOAyBn7qbGbqahEzd2+3mpn3MYNF3BXUj5G95H5/3t/JOTOKo5hanbJo9NWtrSb5LNzkFKErlLuMsRyAqvOmkaEIn88Sv5TG6SBTSS2gJfklOZlX5pFQ+5EPQVy8f/z6sQ//zCNePAML==")));

            //参数集合
            params.put("code", globalVar.getToken());
            params.put("cardNo", cardNo);

            Gson gson = new Gson();

            // Gson serialises the params map into a JSON object string, for example
            // {"code":"…","cardNo":"…"}, before AES encryption.
            data.put("data", AES.encrypt(gson.toJson(params), aesKey));
            data.put("key", encodeKey);//RSA

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 接口地址
        String urlStr = ApiConfig.baseUrl + "app/card/save.do";

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's "msg" is logged on success and shown as a toast on failure.
                    if (response.getBoolean("success")) {
                        LogUtil.log(response.getString("msg").toString());

                    } else if (!response.getBoolean("success")) {
                        ToastUtil.show(context, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors (no connection, timeout, HTTP error status) show a short network
                // failure toast.
                Toast.makeText(context, "网络错误，请求失败！", Toast.LENGTH_SHORT).show();
            }
        };

        JsonPostRequest jsonRequest = new JsonPostRequest(urlStr, successListener, errorListener, data);
        SystemGlobalVar.requestQueue.add(jsonRequest);
    }

    /*** 保存其他数据
     * 参数1 键；参数2 值*/
    private void saveOther(String key, String value) {
        // commit writes synchronously, so a later getString on "config_user", such as in the
        // button handlers, sees the new value.
        sp = getSharedPreferences("config_user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //设置当前屏幕亮度
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Converts a 0 to 255 value into the 0 to 1 range screenBrightness uses, for example 250
        // becomes about 0.98; it affects only this window, not the system setting.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results skip straight to the super call.
        if (requestCode == REQUESTCODE_AUTHIDENTITY && resultCode == RESULT_OK) {
            // Expects AuthIdentityActivity to return the entered name in "name" and the ID number
            // in "idNo".
            realName = data.getStringExtra("name");
            idNumber = encrypt(data.getStringExtra("idNo"), ApiConfig.aesKey);

            authHangZhou();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * AES/CBC加密，结果经Base64编码后返回；出错时返回空串
     */
    public String encrypt(String content, String password) {
        try {
            // The key and the IV are both built from password.getBytes(), and an AES IV must be 16
            // bytes, so the password must encode to exactly 16 bytes in the default charset; any
            // other length throws and the method returns "".
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] raw = password.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(password.getBytes());//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // PKCS5 padding rounds up to a multiple of 16 bytes: an 18-byte ID number becomes 32
            // bytes of ciphertext, which Base64 turns into 44 characters.
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));

            return new String(Base64Encoder.encode(encrypted));//此处使用BASE64做转码

        } catch (Exception e) {
            // Any exception, including null content or a bad key length, yields an empty string
            // instead of propagating.
            return "";
        }
    }

    public void loadHeadPhoto() {
        // Downloads the login photo, decoded to at most 200 by 200 pixels in RGB_565. On success
        // it is shown and saved as "headPhoto" in the "AndroidPersonal_icon" folder under the
        // app's external files directory; on error the default avatar drawable is shown.
        Request<Bitmap> bitmapRequest = new ImageRequest(globalVar.loginInfo.getPhoto(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        iv_head_photo.setImageBitmap(bitmap);
                        BitmapUtil.saveBitmap(bitmap, context.getExternalFilesDir(null) + "/" +
                                "AndroidPersonal" + "_icon", "headPhoto");
                    }
                }, 200, 200, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                iv_head_photo.setImageResource(R.drawable.icon_my_touxiang);
            }
        });
        // With caching disabled, every visit fetches the photo from the network again instead of
        // reading Volley's cache.
        bitmapRequest.setShouldCache(false);
        SystemGlobalVar.requestQueue.add(bitmapRequest);
    }
}
