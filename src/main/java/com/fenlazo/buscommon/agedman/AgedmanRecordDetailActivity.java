/*
 * Shows one annual-review record using only the intent extras set by AgedmanRecordActivity, with
 * no network call. The numeric status is turned into the same labels as the list, but without
 * colors. Views must be bound in onCreate before initViews fills them in, and the back arrow
 * closes the screen.
 */
package com.fenlazo.buscommon.agedman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;
import com.fenlazo.sys.SystemGlobalVar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgedmanRecordDetailActivity extends Activity implements View.OnClickListener {
    @BindView(R2.id.name)
    TextView name;
    @BindView(R2.id.status)
    TextView status;
    @BindView(R2.id.createTime)
    TextView createTime;
    @BindView(R2.id.cardType)
    TextView cardType;
    @BindView(R2.id.remark)
    TextView remark;

    ImageView backButton;
    TextView titleView;

    private List<Map<String, String>> recordList = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Fills the title and the bound TextViews from the intent extras. Any missing extra other than
     * status simply shows empty text.
     */
    private void initViews() {
        SystemGlobalVar app = (SystemGlobalVar) getApplication();
        backButton = findViewById(R.id.fanhui);
        titleView = findViewById(R.id.layout_title);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView.setText("年审进度详情");

        name.setText(getIntent().getStringExtra("name"));
        createTime.setText(getIntent().getStringExtra("createTime"));
        String statusStr = getIntent().getStringExtra("status");
        int statusCode = 1;
        String statusText = "";
        // The status extra is required, because a missing one makes equals throw
        // NullPointerException. "0" through "3" map to the four labels, and any other value leaves
        // the label empty.
        if (statusStr.equals(statusCode - 1 + "")) statusText = "已提交";
        if (statusStr.equals(statusCode + "")) {
            statusText = "审核成功";
        }
        // statusCode goes up before each comparison, so these two tests check "2" and then "3".
        if (statusStr.equals(++statusCode + "")) {
            statusText = "转人工";
        }
        if (statusStr.equals(++statusCode + "")) {
            statusText = "审核失败";
        }
        status.setText(statusText);
        cardType.setText(getIntent().getStringExtra("cardType"));
        remark.setText(getIntent().getStringExtra("remark"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fanhui) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agedman_record_detail);
        // Must run before initViews, which writes to the bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
