package com.fenlazo.buscommon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.gonggao.NewsListAdapter;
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
 * The news tab (page 3 of MainActivity): pages of app/news/news_list.do with msgType 2, the next
 * page loading when the list is scrolled to its end; a row opens NoticeDetailActivity.
 */
public class NewsFragement extends Fragment {
    View rootView;
    PullToRefreshListView pullListView;
    TextView emptyView;
    NewsListAdapter adapter;
    private int page = 1;
    private int rows = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_news_list, container, false);
        ((TextView) rootView.findViewById(R.id.layout_title)).setText("资讯");
        emptyView = rootView.findViewById(R.id.tv_empty);
        adapter = new NewsListAdapter(getActivity());
        pullListView = rootView.findViewById(R.id.lv_news);
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        ListView listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.openDetail(position, "资讯详情");
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadNews();
            }
        });
        loadNews();
        return rootView;
    }

    private void loadNews() {
        Map<String, String> params = new HashMap<>();
        params.put("msgType", "2");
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
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pullListView.t();
                ToastUtil.show(getActivity(), "网络异常", Toast.LENGTH_SHORT);
            }
        });
        SystemGlobalVar.requestQueue.add(request);
    }
}
