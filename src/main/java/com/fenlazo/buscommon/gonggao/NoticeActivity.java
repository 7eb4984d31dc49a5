package com.fenlazo.buscommon.gonggao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import util.JsonGetRequest;
import util.ToastUtil;

/**
 * The notice list (公告): pages of app/news/news_list.do with msgType 1, the next page loading
 * when the list is scrolled to its end; a row opens NoticeDetailActivity.
 */
public class NoticeActivity extends AppCompatActivity {
    SystemGlobalVar globalVar;
    PullToRefreshListView pullListView;
    TextView emptyView;
    NewsListAdapter adapter;
    private int page = 1;
    private int rows = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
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
        emptyView = findViewById(R.id.tv_empty);
        adapter = new NewsListAdapter(this);
        pullListView = findViewById(R.id.lv_news);
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        ListView listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.openDetail(position, "公告详情");
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadNotices();
            }
        });
        globalVar.showLoading(this);
        loadNotices();
    }

    private void loadNotices() {
        Map<String, String> params = new HashMap<>();
        params.put("msgType", "1");
        params.put("page", "" + page);
        params.put("rows", "" + rows);
        params.put("type", ApiConfig.appType);
        JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/news/news_list.do" + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A short page ends the scroll loading.
                    pullListView.setHasMoreData(adapter.addPage(response.getJSONArray("obj")) >= rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pullListView.t();
                emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                globalVar.dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pullListView.t();
                ToastUtil.show(NoticeActivity.this, "网络异常", Toast.LENGTH_SHORT);
                globalVar.dismissLoading();
            }
        });
        SystemGlobalVar.requestQueue.add(request);
    }
}
