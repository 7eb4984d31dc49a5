/*
 * Prefills one field from the intent extras, requires it to be non-empty, and posts the token, the
 * property name and the new value to the update endpoint. On success it updates the in-memory
 * login info, returns RESULT_OK and closes. The property extra decides both the server field and
 * the local field; any value other than "phone" is applied locally as the email. For a phone
 * change, the stored config_user copy is written as well.
 */
package com.fenlazo.buscommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * Edits one value of the user, named by the "property" extra (email or phone), under the
 * "title" extra, with the hint "tishi" and the current value "content". 保存 sends it to the
 * server; on success it goes into the login info and the screen returns to UserinfoActivity.
 */
public class UserModifyEmailAndPhoneActivity extends Activity {
    SystemGlobalVar globalVar;
    EditText et_content;
    String property;
    String tishi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify);
        globalVar = (SystemGlobalVar) getApplication();
        Intent intent = getIntent();
        property = intent.getStringExtra("property");
        // tishi serves both as the field's hint and as the toast shown when the field is left
        // empty.
        tishi = intent.getStringExtra("tishi");
        ((TextView) findViewById(R.id.layout_title)).setText("修改" + intent.getStringExtra("title"));
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_content = findViewById(R.id.et_content);
        et_content.setHint(tishi);
        et_content.setText(intent.getStringExtra("content"));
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
        // The value is trimmed, so input made only of spaces counts as empty and is never sent.
        final String value = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(this, tishi);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The token from globalVar names the session. property is sent exactly as the caller
        // passed it.
        params.put("code", globalVar.getToken());
        params.put("property", property);
        params.put("value", value);
        globalVar.showLoading(this);
        JsonPostRequest request = new JsonPostRequest(ApiConfig.baseUrl + "app/user/updateUserInfo.do",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        globalVar.dismissLoading();
                        try {
                            if (response.getBoolean("success")) {
                                if ("phone".equals(property)) {
                                    globalVar.getLoginInfo().setPhone(value);
                                    // getLoginInfo rebuilds the phone from config_user
                                    getSharedPreferences("config_user", Context.MODE_PRIVATE).edit().putString("phone", value).commit();
                                } else {
                                    // The email is set only on the in-memory login info;
                                    // config_user is not written for it.
                                    globalVar.getLoginInfo().setEmail(value);
                                }
                                ToastUtil.show(UserModifyEmailAndPhoneActivity.this, "保存成功");
                                // RESULT_OK tells the caller the value changed, so it can refresh
                                // what it shows.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // On a refusal the screen stays open with the typed value, so the
                                // user can correct it and save again.
                                ToastUtil.show(UserModifyEmailAndPhoneActivity.this, response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.show(UserModifyEmailAndPhoneActivity.this, "保存失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalVar.dismissLoading();
                ToastUtil.show(UserModifyEmailAndPhoneActivity.this, "网络错误，访问失败！");
            }
        }, params);
        SystemGlobalVar.requestQueue.add(request);
    }
}
