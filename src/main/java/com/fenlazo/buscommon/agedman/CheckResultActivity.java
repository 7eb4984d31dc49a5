/*
 * Shows the outcome of a review. The intent's boolean "success" extra picks the success or failure
 * image and heading, and its "msg" extra fills the message line. The title-bar back icon and the
 * bottom button both just finish the activity.
 */
package com.fenlazo.buscommon.agedman;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;

public class CheckResultActivity extends AppCompatActivity {

    @BindView(R2.id.iv_result)
    ImageView iv_result;
    @BindView(R2.id.tv_result)
    TextView tv_result;
    @BindView(R2.id.tv_msg)
    TextView tv_msg;
    @BindView(R2.id.btn_back)
    Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agedman_check_result);
        // ButterKnife.bind must follow setContentView so the annotated fields find their views in
        // the inflated layout; called earlier, they would not be found.
        ButterKnife.bind(this);
        ImageView back = findViewById(R.id.fanhui);
        TextView title = findViewById(R.id.layout_title);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("审核结果");

        // A missing extra defaults to false, so an intent without it shows the failure image and
        // heading.
        boolean success = getIntent().getBooleanExtra("success", false);
        String msg = getIntent().getStringExtra("msg");

        if (success) {
            iv_result.setImageResource(R.mipmap.img_aged_success);
            tv_result.setText("审核成功");
        } else {
            iv_result.setImageResource(R.mipmap.img_aged_fail);
            tv_result.setText("审核失败");
        }
        tv_msg.setText(msg);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
