/*
 * Shows a pushed notice whose title, content and oaId are read from the "data" intent extra as a
 * JSON string. If a non-empty userId is stored in the "config_user" preferences, it posts userId
 * and oaId to the appViewOa endpoint. Both callbacks of that request are empty, so nothing changes
 * on screen after the request. Without a userId it shows a not-logged-in toast instead.
 */
package com.fenlazo.buscommon.oanotify;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import util.JsonPostRequest;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailActivity extends Activity{

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ok)
    Button ok;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_content)
    TextView tv_content;

    PushDetailActivity activity;
    /**
     * Stays empty if "oaId" cannot be read from the extra, and is then posted as an empty string.
     */
    String oaId = "";
    @BindView(R.id.fanhui)
    Button fanhui;


    private SharedPreferences preferences;

    public PushDetailActivity() {
        SystemGlobalVar.getInstance();
    }

    private void initViews() {

        // These lookups need setContentView to have run. They reassign fields that ButterKnife has
        // already bound.
        title = findViewById(R.id.title);
        title.setText("通知详情");

        ok = findViewById(R.id.ok);

        fanhui =  findViewById(R.id.fanhui);
        fanhui.setVisibility(View.VISIBLE);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestDetail(){
        Map<String, String> params = new HashMap<String, String>();
        // An absent userId defaults to "". onCreate calls this method only when the stored value
        // is non-empty.
        params.put("userId", preferences.getString("userId", ""));
        params.put("oaId",oaId);

        JsonPostRequest request = new JsonPostRequest(ApiConfig.baseUrl + "a/oa/oaNotify/appViewOa", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
                , params);

        SystemGlobalVar.requestQueue.add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_detail);
        activity = this;
        // Must follow setContentView so the bound views exist. tv_title and tv_content are filled
        // below through these bindings.
        ButterKnife.bind(activity);


        // Must be set before the login check and before requestDetail, which both read it.
        preferences = getSharedPreferences("config_user", MODE_PRIVATE);

        //设置顶部
        initViews();

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        System.err.println("PushDetailActivity获取的数据:"+data);

        RequestQueue requestQueue = SystemGlobalVar.requestQueue;

        // The extra is parsed again for each field. A missing key throws and skips the remaining
        // lines. For example, a missing "content" leaves the content empty and oaId at "".
        try {
            tv_title.setText(new JSONObject(data).getString("title"));
            tv_content.setText(new JSONObject(data).getString("content"));
            oaId = new JSONObject(data).getString("oaId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "Logged in" here means only that the stored userId is non-empty.
        if(preferences.getString("userId", "") !=null && !"".equals(preferences.getString("userId", ""))){
            //已经登录状态
            requestDetail();
        }else {
            //未登录状态
            ToastUtil.show(activity,"没有登录!",Toast.LENGTH_SHORT);
        }

    }

}
