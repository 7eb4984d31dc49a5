/*
 * Validates the two fields and posts them to the login endpoint through Volley. On a success reply
 * it writes the session both to SharedPreferences and to the SystemGlobalVar application object,
 * then finishes. The loading dialog opened before the request is dismissed first thing in both the
 * response and the error listener. Volley calls both listeners on the main thread, so they touch
 * views and finish the activity directly.
 */
package com.fenlazo.buscommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.javabean.LoginInfoBean;
import com.fenlazo.sys.SystemGlobalVar;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import util.JsonPostRequest;
import util.ToastUtil;

/**
 * Phone and password login. On success the session is saved to config_user (where
 * SystemGlobalVar.getToken and getLoginInfo read it back), and the caller gets result 100.
 * The "act_from" extra names the screen that asked for the login.
 */
public class LoginActivity extends AppCompatActivity {
    /** Result code the callers look for after a successful login. */
    public static final int RESULT_LOGGED_IN = 100;

    /**
     * This is the application object cast in onCreate. The cast only succeeds when the manifest
     * names SystemGlobalVar as the Application class.
     */
    SystemGlobalVar globalVar;
    EditText et_phone;
    EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        globalVar = (SystemGlobalVar) getApplication();
        ((TextView) findViewById(R.id.layout_title)).setText("登录");
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The phone is trimmed but the password is kept exactly as typed, so leading and trailing
        // spaces are part of it.
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        globalVar.showLoading(this);
        JsonPostRequest request = new JsonPostRequest(ApiConfig.baseUrl + "app/login/login.do",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        globalVar.dismissLoading();
                        try {
                            // The reply carries success. When it is true, obj holds the user; when
                            // it is false, msg holds the reason. A missing key throws
                            // JSONException and ends in the generic failure toast.
                            if (response.getBoolean("success")) {
                                saveSession(response.getJSONObject("obj"));
                                ToastUtil.show(LoginActivity.this, "登录成功");
                                // setResult has to come before finish for the caller to receive
                                // the code.
                                setResult(RESULT_LOGGED_IN);
                                finish();
                            } else {
                                ToastUtil.show(LoginActivity.this, response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.show(LoginActivity.this, "登录失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalVar.dismissLoading();
                ToastUtil.show(LoginActivity.this, "网络错误，访问失败！");
            }
        }, params);
        // The request goes on the app-wide static queue, which sends it off the main thread.
        SystemGlobalVar.requestQueue.add(request);
    }

    private void saveSession(JSONObject obj) throws JSONException {
        // code is the session token. It is stored in config_user under both code and v, and handed
        // to globalVar as both the token and the version.
        String code = obj.getString("code");
        SharedPreferences.Editor editor = getSharedPreferences("config_user", Context.MODE_PRIVATE).edit();
        editor.putString("code", code);
        // Only the date is stored, in the device's default time zone.
        editor.putString("loginDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Both keys hold the numeric id as a string. SharedPreferences keys are case-sensitive, so
        // userid and userId are separate entries.
        editor.putString("userid", String.valueOf(obj.getInt("id")));
        editor.putString("userId", String.valueOf(obj.getInt("id"))); // PushDetailActivity
        editor.putString("v", code); // the session getVersion reads (UserinfoActivity's upload)
        // optString returns an empty string for a missing key instead of throwing, so only code
        // and id must be present in obj.
        editor.putString("phone", obj.optString("phone"));
        editor.putString("nickname", obj.optString("nickname"));
        editor.putString("photo", obj.optString("photo"));
        // commit writes to disk synchronously. If getString or getInt throws earlier in this
        // method, nothing has been committed yet.
        editor.commit();

        LoginInfoBean info = new LoginInfoBean();
        info.setUserid(obj.getInt("id"));
        info.setLoginName(obj.optString("loginName"));
        info.setName(obj.optString("name"));
        info.setNickname(obj.optString("nickname"));
        info.setPhone(obj.optString("phone"));
        info.setEmail(obj.optString("email"));
        info.setPhoto(obj.optString("photo"));
        // The in-memory session is filled only after the stored one. setLoggedIn comes last, after
        // the token and login info are in place.
        globalVar.setToken(code);
        globalVar.version = code;
        globalVar.setLoginInfo(info);
        globalVar.setLoggedIn(true);
    }
}
