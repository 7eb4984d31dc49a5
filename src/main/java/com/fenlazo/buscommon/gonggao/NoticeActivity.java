/*
 * Notice list screen that shows a loading indicator, lets NewsListAdapter bind and page the list,
 * and hides the indicator when a page answers.
 */
package com.fenlazo.buscommon.gonggao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;
import com.lee.pullrefresh.ui.PullToRefreshListView;

/**
 * The notice list (公告): pages of app/news/news_list.do with msgType 1, the next page loading
 * when the list is scrolled to its end; a row opens NoticeDetailActivity.
 */
public class NoticeActivity extends AppCompatActivity {
    SystemGlobalVar globalVar;
    PullToRefreshListView pullListView;
    NewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        // The Application object is SystemGlobalVar, which owns the loading indicator.
        globalVar = (SystemGlobalVar) getApplication();
        ((TextView) findViewById(R.id.layout_title)).setText("公告");
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new NewsListAdapter(this);
        pullListView = findViewById(R.id.lv_news);
        // The indicator is shown once here, but the Runnable passed to bind dismisses it after
        // every page answer, success or error, so later pages call dismissLoading with nothing
        // newly shown.
        globalVar.showLoading(this);
        // The fourth argument is passed through as the title bar text of each row's
        // NoticeDetailActivity.
        adapter.bind(pullListView, (TextView) findViewById(R.id.tv_empty), "1", "公告详情", new Runnable() {
            @Override
            public void run() {
                globalVar.dismissLoading();
            }
        });
    }
}
