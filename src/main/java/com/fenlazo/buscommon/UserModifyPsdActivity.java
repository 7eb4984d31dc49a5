/*
 * Reads three password fields, checks them locally in order, and posts the old and new password
 * with the session token. The server's msg is shown whether or not the change succeeded, and only
 * success closes the screen. The stored session and token are left untouched.
 */
package com.fenlazo.buscommon;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.sys.SystemGlobalVar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import util.JsonPostRequest;
import util.ToastUtil;

/**
 * Changes the password: the old one and the new one twice. The checks run in order and stop at
 * the first failure; the server's message is shown, and on success the screen closes.
 */
public class UserModifyPsdActivity extends Activity {
    SystemGlobalVar globalVar;
    EditText et_old_psd;
    EditText et_new_psd;
    EditText et_confirm_psd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_psd);
        globalVar = (SystemGlobalVar) getApplication();
        ((TextView) findViewById(R.id.layout_title)).setText("修改密码");
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_old_psd = findViewById(R.id.et_old_psd);
        et_new_psd = findViewById(R.id.et_new_psd);
        et_confirm_psd = findViewById(R.id.et_confirm_psd);
        Button ok = findViewById(R.id.ok);
        ok.setText("保存");
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // None of the three fields is trimmed, so spaces count as part of each password.
        String oldPassword = et_old_psd.getText().toString();
        String newPassword = et_new_psd.getText().toString();
        String confirmPassword = et_confirm_psd.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show(this, "请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(this, "请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show(this, "请再次输入新密码");
            return;
        }
        // The comparison is exact. Example: "abc" and "abc " do not match, because nothing is
        // trimmed.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.show(this, "两次输入的新密码不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The confirmation is only compared locally and is never sent.
        params.put("code", globalVar.getToken());
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        globalVar.showLoading(this);
        JsonPostRequest request = new JsonPostRequest(ApiConfig.baseUrl + "app/user/updatePassword.do",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        globalVar.dismissLoading();
                        try {
                            // msg is read before success. A reply without msg goes to the catch
                            // and leaves the screen open, whatever success says.
                            ToastUtil.show(UserModifyPsdActivity.this, response.getString("msg"));
                            if (response.getBoolean("success")) {
                                // finish is called without setResult, so the caller receives
                                // RESULT_CANCELED even after a successful change.
                                finish();
                            }
                        } catch (JSONException e) {
                            ToastUtil.show(UserModifyPsdActivity.this, "修改失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalVar.dismissLoading();
                ToastUtil.show(UserModifyPsdActivity.this, "网络错误，访问失败！");
            }
        }, params);
        SystemGlobalVar.requestQueue.add(request);
    }
}
