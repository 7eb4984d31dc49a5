/*
 * Collects a cardholder's ID number, name, ID validity start and end dates and card number, plus
 * two consent checkboxes, for an aged-person card. The next button checks these fields in order
 * and, if they all pass, asks the server how many days remain before the card expires. Only when
 * that count is 28 or less are the entered values handed to IDCardActivity as extras and this
 * screen closed. onCreate has to bind the views and set the activity self-reference before
 * initViews runs, because every listener there dereferences those fields. The shared
 * SystemGlobalVar supplies the login token, the loading indicator and the request queue.
 */
package com.fenlazo.buscommon.agedman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;
import com.fenlazo.buscommon.buscode.utils.EncryptUtils;
import com.fenlazo.buscommon.usercenter.YinsixieyiActivity;
import com.fenlazo.javabean.LoginInfoBean;
import com.fenlazo.sys.SystemGlobalVar;

import datepicker.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import util.JsonGetRequest;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AgedmanInfoActivity extends Activity {

    /**
     * Self-reference set in onCreate before initViews, so the anonymous listeners can use it as
     * the Context for dialogs, toasts and intents.
     */
    AgedmanInfoActivity activity;
    /**
     * Filled in initViews. It stays null before that, which is why onKeyDown checks it.
     */
    SystemGlobalVar app = null;

    @BindView(R2.id.et_idNo)
    EditText etIdNo;
    @BindView(R2.id.et_name)
    EditText etName;
    @BindView(R2.id.tv_expireDate1)
    TextView tv_expireDate1;
    @BindView(R2.id.tv_expireDate2)
    TextView tv_expireDate2;
    @BindView(R2.id.et_cardNo)
    EditText et_cardNo;
    @BindView(R2.id.cb_yinsi)
    CheckBox cb_yinsi;
    @BindView(R2.id.tv_yinsi)
    TextView tv_yinsi;
    @BindView(R2.id.cb_yinsi_sf)
    CheckBox cb_yinsi_sf;
    @BindView(R2.id.btn_next)
    Button btn_next;

    /**
     * Wires the back arrow, title, both date pickers, the privacy-policy link and the next button.
     * The bound view fields must already be set, because each one is dereferenced here.
     */
    private void initViews() {
        ImageView imgBack = findViewById(R.id.fanhui);
        TextView txtTitle = findViewById(R.id.layout_title);

        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("身份验证");

        // Casting the application context assumes the app's Application class is SystemGlobalVar;
        // otherwise this throws ClassCastException.
        app = (SystemGlobalVar) getApplicationContext();
        tv_expireDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start-date picker. Unlike the end-date picker, it offers no long-term option.
                DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSelectedListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSelected(String dateChooseString, boolean longTerm) {
                        Date date;
                        try {
                            // The picker returns text in yyyy-MM-dd form, which is shown again
                            // with dots in yyyy.MM.dd form. If parsing fails, the stack trace is
                            // printed and the label keeps its previous text.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            date = sdf.parse(dateChooseString);
                            sdf = new SimpleDateFormat("yyyy.MM.dd");
                            tv_expireDate1.setText(sdf.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setScrollLoop(true);
                dialog.setTitleText("起始时间");
                dialog.showPicker();
            }
        });
        tv_expireDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSelectedListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSelected(String dateChooseString, boolean longTerm) {
                        // longTerm is true when the long-term option is picked, which
                        // setLongTermEnabled(true) below allows only on this end-date picker. In
                        // that case the field shows the long-term label instead of a date.
                        if (longTerm) {
                            tv_expireDate2.setText("长期");
                        } else {
                            Date date;
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                date = sdf.parse(dateChooseString);
                                sdf = new SimpleDateFormat("yyyy.MM.dd");
                                tv_expireDate2.setText(sdf.format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.setScrollLoop(true);
                dialog.setLongTermEnabled(true);
                dialog.setTitleText("身份证到期时间");
                dialog.showPicker();
            }
        });
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, YinsixieyiActivity.class);
                startActivity(intent);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first failure with a toast: ID
                // number empty after trimming, name empty, ID number rejected by
                // EncryptUtils.isIDNumber, either date label empty, card number empty, then each
                // consent box unchecked. The server check starts only when all of them pass.
                if (etIdNo.getText() == null
                        || "".equals(etIdNo.getText().toString().trim())) {
                    Toast.makeText(activity, "请输入身份证号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.show(activity, "请输入姓名");
                    return;
                }
                // Only the ID text that is empty after trimming is caught above. The untrimmed
                // text is what gets passed here.
                boolean isIdNum = EncryptUtils.isIDNumber(etIdNo.getText().toString());
                if (!isIdNum) {
                    ToastUtil.show(activity, "请输入正确的身份证号");
                    return;
                }
                // The dates are only tested for being non-empty. The end label can hold the
                // long-term text instead of a date.
                if (TextUtils.isEmpty(tv_expireDate1.getText())
                        || TextUtils.isEmpty(tv_expireDate2.getText())) {
                    Toast.makeText(activity, "请选择身份证有效期", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(et_cardNo.getText().toString())) {
                    ToastUtil.show(activity, "请输入卡号");
                    return;
                }
                if (!cb_yinsi.isChecked()) {
                    Toast.makeText(activity, "请阅读并同意《用户协议与隐私政策》", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!cb_yinsi_sf.isChecked()) {
                    Toast.makeText(activity, "请阅读并同意相关证件的使用", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkCardValidity();
            }
        });
    }

    /**
     * Sends the token as "code" and the card number as query parameters of a GET to
     * queryValidity.do. The loading indicator shown here is dismissed on both the response path
     * and the error path.
     */
    private void checkCardValidity() {
        app.showLoading(activity);
        Map<String, String> params = new HashMap<>();
        params.put("code", app.getToken());
        params.put("cardNo", et_cardNo.getText().toString());

        JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/agedManCard/queryValidity.do"
                + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When "success" is false, the server's "msg" text is shown and the user stays
                    // on this screen.
                    if (response.getBoolean("success")) {
                        JSONObject jsonObject = response.getJSONObject("obj");
                        // The limit is a day count compared with the server's "days". For example,
                        // days = 30 shows the expiry-date toast, while days = 28 or any smaller
                        // value, including a negative one, goes on to IDCardActivity.
                        int limit = 28;
                        int days = jsonObject.getInt("days");
                        if (days <= limit) {
                            Intent intent = new Intent(activity, IDCardActivity.class);
                            intent.putExtra("name", etName.getText().toString());
                            intent.putExtra("idNo", etIdNo.getText().toString());
                            // Joins the two labels with a hyphen: the start in yyyy.MM.dd form,
                            // then either the end in the same form or the long-term label.
                            intent.putExtra("expireDate", tv_expireDate1.getText().toString() + "-" + tv_expireDate2.getText().toString());
                            intent.putExtra("cardNo", et_cardNo.getText().toString());
                            // Passes on the "type" extra this activity was started with. It is
                            // null if the launching intent had none.
                            intent.putExtra("type", getIntent().getStringExtra("type"));
                            startActivity(intent);
                            // Closing here means going back from IDCardActivity skips this form.
                            finish();
                        } else {
                            ToastUtil.show(activity, "到期日：" + jsonObject.getString("expireDate") + "，请在距到期日" + limit + "内申请");
                        }
                    } else {
                        ToastUtil.show(activity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key ends up here without a toast. Loading is still
                    // dismissed, because that call comes after the catch.
                    e.printStackTrace();
                }
                app.dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(activity, "网络异常", Toast.LENGTH_SHORT);
                app.dismissLoading();
            }
        });
        // Uses the app-wide static queue, so the request runs independently of this activity's
        // lifecycle.
        SystemGlobalVar.requestQueue.add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on. Older devices keep the default bar
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // 允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态面板颜色
            window.setStatusBarColor(getResources().getColor(R.color.agedman_bar));
        }
        setContentView(R.layout.activity_ageman_info);
        this.activity = this;
        // Binding must come before initViews, which attaches listeners to the bound views.
        ButterKnife.bind(this);
        new LoginInfoBean();
        initViews();
    }

    /**
     * Handles only the first back-key press, not its auto-repeats. It switches the app's tab host
     * to tab 0 when one exists, closes the screen and consumes the event. Every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (app != null && app.getTabHost() != null) {
                app.getTabHost().setCurrentTab(0);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
