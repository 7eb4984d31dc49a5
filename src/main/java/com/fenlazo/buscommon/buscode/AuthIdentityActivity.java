/*
 * Collects a real-name pair and hands it back to the activity that started this one for a result.
 * Submit trims both inputs and rejects, each with a toast, first an empty name and then an ID
 * number that EncryptUtils.isIDNumber refuses. Only when both pass does it set the result and
 * close.
 */
package com.fenlazo.buscommon.buscode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.buscode.utils.EncryptUtils;

import util.ToastUtil;

/**
 * Real-name details for the bus code: takes a name and an ID number, checks them, and returns
 * them as the extras name and idNo with RESULT_OK.
 */
public class AuthIdentityActivity extends AppCompatActivity {
    private EditText et_name;
    private EditText et_id_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identity);

        ImageView fanhui = findViewById(R.id.fanhui);
        fanhui.setVisibility(View.VISIBLE);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without submitting sets no result, so the caller receives
                // RESULT_CANCELED and no data.
                finish();
            }
        });
        ((TextView) findViewById(R.id.layout_title)).setText("实名认证");

        et_name = findViewById(R.id.et_name);
        et_id_number = findViewById(R.id.et_id_number);
        Button btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = et_name.getText().toString().trim();
        String idNo = et_id_number.getText().toString().trim();
        // A name of only spaces is empty after the trim and is refused here.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, "请输入真实姓名");
            return;
        }
        // This is checked only after the name passes, so one tap reports at most one problem.
        if (!EncryptUtils.isIDNumber(idNo)) {
            ToastUtil.show(this, "请输入正确的身份证号");
            return;
        }
        Intent data = new Intent();
        data.putExtra("name", name);
        // The trimmed ID text is what gets returned.
        data.putExtra("idNo", idNo);
        setResult(RESULT_OK, data);
        finish();
    }
}
