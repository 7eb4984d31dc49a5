/*
 * Shows one notification from its intent extras: a fixed title bar text, then the title, the date
 * and the HTML content. The tzid extra is not read in onCreate.
 */
package com.fenlazo.buscommon.oanotify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenlazo.buscommon.R;

/**
 * One notification of OaNotifyActivity's list: the extras title, createDate and content (HTML),
 * as the list passed them; tzid is the notification's id.
 */
public class OaNotifyDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_notify_detail);
        ((TextView) findViewById(R.id.layout_title)).setText("通知详情");
        // Back finishes the activity, and nothing is returned to the list.
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // createDate arrives already formatted and is shown as given, title is plain text, and
        // only content is rendered as HTML.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_date)).setText(intent.getStringExtra("createDate"));
        ((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(intent.getStringExtra("content")));
    }
}
