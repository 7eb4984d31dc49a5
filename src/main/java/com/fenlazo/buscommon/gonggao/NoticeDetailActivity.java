/*
 * Reads the intent extras once in onCreate and picks one of two views. With a jumpUrl it hides the
 * scrolling text and shows a WebView loading that URL; otherwise it fills the title and the HTML
 * content fields. The id extra is never read here.
 */
package com.fenlazo.buscommon.gonggao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlazo.buscommon.R;

/**
 * A notice or news item: loads its jumpUrl in a WebView when one is given, else shows the title
 * and content (HTML) it is given. Extras: layoutTitle, id, title, jumpUrl, content.
 */
public class NoticeDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.layout_title)).setText(intent.getStringExtra("layoutTitle"));
        // Back simply finishes the activity, and nothing is returned to the caller.
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String jumpUrl = intent.getStringExtra("jumpUrl");
        // TextUtils.isEmpty treats a missing extra and a zero-length one alike, so both take the
        // text branch.
        if (!TextUtils.isEmpty(jumpUrl)) {
            findViewById(R.id.sv_content).setVisibility(View.GONE);
            WebView webView = findViewById(R.id.webview);
            webView.setVisibility(View.VISIBLE);
            // A WebView starts with JavaScript and DOM storage off, so both are turned on for the
            // linked page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Links open inside this page, not in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(jumpUrl);
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
            // A missing content extra becomes an empty string before fromHtml, so the text view
            // just stays blank.
            String content = intent.getStringExtra("content");
            ((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(content == null ? "" : content));
        }
    }
}
