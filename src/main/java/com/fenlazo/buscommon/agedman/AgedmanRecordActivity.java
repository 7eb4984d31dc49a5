/*
 * Shows the user's annual-review records as a list that grows page by page. onCreate prepares the
 * views and loads page 1, and scrolling to the end raises pageNum and loads the next page. Each
 * response's rows are appended to recordList, which both the adapter and the item-click handler
 * read. Tapping a row opens AgedmanRecordDetailActivity with that record's fields as extras. A
 * page shorter than pageSize tells the list that no more data is available.
 */
package com.fenlazo.buscommon.agedman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;
import com.fenlazo.sys.SystemGlobalVar;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

import util.JsonGetRequest;
import util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgedmanRecordActivity extends Activity implements View.OnClickListener {
    SystemGlobalVar app;
    /**
     * Set in initViews to the shared SystemGlobalVar.requestQueue.
     */
    RequestQueue requestQueue;
    AgedmanRecordActivity activity;
    /**
     * Created on the first non-empty response. Later pages only notify it that the data changed.
     */
    MyAdapter adapter;

    PullToRefreshListView refreshListView;
    ListView listView;
    private boolean loadingMore;
    TextView emptyView;

    /**
     * Holds the rows of every loaded page in order. Each map stores id, name, cardNum, createTime,
     * status, cardType, statusTime and remark as strings.
     */
    private List<Map<String, String>> recordList = new ArrayList<>();
    /**
     * Reused for every request and cleared before being refilled, so no key from an earlier
     * request is carried into the next one.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Pages start at 1. Each scroll-load increments pageNum before the request is sent, and a
     * failed request steps it back.
     */
    private int pageNum = 1;
    /**
     * Sent as "rows". A page with fewer than 20 entries is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * Formats the createTime millis of each record, in the device's default time zone, for display
     * and for the detail screen.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    ImageView backButton;
    TextView titleView;

    /**
     * Requests page pageNum of queryProgress.do with the token. The response handler appends the
     * returned rows to recordList and updates the list or the empty view.
     */
    private void loadRecords() {
        app.showLoading(activity);
        params.clear();
        params.put("code", app.getToken());
        params.put("page", pageNum + "");
        params.put("rows", pageSize + "");

        JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/agedManCard/queryProgress.do"
                + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                {
                    // Dismissing the indicator first hides it on every path, including the early
                    // return for an expired login and the JSON error path.
                    app.dismissLoading();
                    try {
                        // errorCode "201" means the login has expired. A toast is shown and
                        // recordList and the views are left as they were. A response with no
                        // errorCode throws JSONException here and is caught below.
                        if (response.getString("errorCode").equals("201")) {
                            ToastUtil.show(activity, "登录状态过期，请重新登录");
                            return;
                        }
                        JSONArray datas = response.getJSONArray("obj");
                        // The size of this page alone. It is compared with pageSize below, while
                        // recordList.size() counts the rows of all pages.
                        int curSize = datas.length();
                        for (int i = 0; i < datas.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", datas.getJSONObject(i).getString("id"));
                            // Html.fromHtml turns markup or entities in name and cardNum into
                            // plain text before storing them.
                            map.put("name", Html.fromHtml(datas.getJSONObject(i).getString("name")).toString());
                            map.put("cardNum", Html.fromHtml(datas.getJSONObject(i).getString("cardNum")).toString());
                            long createTimeMillis = datas.getJSONObject(i).getLong("createTime");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(createTimeMillis);
                            map.put("createTime", dateFormat.format(calendar.getTime()));
                            map.put("status", datas.getJSONObject(i).getString("status"));
                            map.put("cardType", datas.getJSONObject(i).getString("cardType"));
                            map.put("statusTime", datas.getJSONObject(i).getString("statusTime"));
                            // A JSON null remark is stored as an empty string, so the detail
                            // screen shows a blank instead of the text "null".
                            map.put("remark", datas.getJSONObject(i).isNull("remark") ?
                                    "" : datas.getJSONObject(i).getString("remark"));
                            // 直接在后面添加
                            recordList.add(map);
                        }
                        // Tests the accumulated list, not this page. The empty view appears only
                        // when no page has returned any row yet.
                        if (recordList.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            if (adapter == null) {
                                adapter = new MyAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            refreshListView.onPullUpRefreshComplete();
                            // For example, 20 rows returned means more may follow and scroll
                            // loading stays on. 7 rows returned means the end was reached and
                            // scroll loading stops.
                            if (curSize < pageSize) {
                                refreshListView.setHasMoreData(false);
                            } else {
                                refreshListView.setHasMoreData(true);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(activity, "网络异常", Toast.LENGTH_SHORT);
                app.dismissLoading();
                // Steps pageNum back so that the next scroll to the end asks for the same page
                // again.
                pageNum--;
                refreshListView.onPullUpRefreshComplete();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Sets activity, app and requestQueue, which loadRecords needs, so it has to run before the
     * first load.
     */
    private void initViews() {
        this.activity = this;
        app = (SystemGlobalVar) getApplication();
        requestQueue = SystemGlobalVar.requestQueue;
        backButton = findViewById(R.id.fanhui);
        titleView = findViewById(R.id.layout_title);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView.setText("年审记录");
        emptyView = findViewById(R.id.msg);
        refreshListView = findViewById(R.id.lv_tongzhigonggao);
        // Pull-to-refresh and pull-load are both off, so only scroll-to-end loading triggers
        // onPullUpToRefresh() below. onPullDownToRefresh() is left empty.
        refreshListView.setPullRefreshEnabled(false);
        listView = refreshListView.getRefreshableView();
        // 获取元素，但不可聚焦。
        listView.setItemsCanFocus(false);


        refreshListView.setPullLoadEnabled(false);
        // 设置可加载更多
        refreshListView.setScrollLoadEnabled(true);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadingMore = true;
                        // Advances to the next page before loading, which matches the step-back
                        // made when a request fails.
                        pageNum++;
                        loadRecords();
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Uses position directly as the index into recordList. Every stored field except
                // cardNum is passed to the detail screen.
                Intent intent = new Intent(activity, AgedmanRecordDetailActivity.class);
                intent.putExtra("id",
                        recordList.get(position).get("id"));
                intent.putExtra("name",
                        recordList.get(position).get("name"));

                intent.putExtra("createTime",
                        recordList.get(position).get("createTime"));
                intent.putExtra("status",
                        recordList.get(position).get("status"));
                intent.putExtra("cardType",
                        recordList.get(position).get("cardType"));
                intent.putExtra("statusTime",
                        recordList.get(position).get("statusTime"));
                intent.putExtra("remark",
                        recordList.get(position).get("remark"));
                startActivity(intent);

            }
        });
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
        setContentView(R.layout.activity_agedman_record);
        initViews();
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Feeds recordList to the ListView. Each item is a row map, and its id is simply its position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public Map<String, String> getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(activity, R.layout.listitem_agedmanrecord,
                        null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            viewHolder.tvTzggTitle.setText("卡号 " + getItem(position).get("cardNum"));
            viewHolder.tvDate.setText("提交时间 " + getItem(position).get("createTime"));
            String status = getItem(position).get("status");
            // statusCode walks through the values "0" to "3": submitted, approved (blue), sent to
            // manual review (amber), rejected (red). Any other status leaves the result text
            // empty.
            int statusCode = 1;
            String statusText = "";
            // Resets the color before choosing a status, so a recycled row does not keep the color
            // from its previous record. Status "0" and unknown values therefore stay dark.
            viewHolder.tvResult.setTextColor(getResources().getColor(R.color.text_dark));
            if (status.equals(statusCode - 1 + "")) statusText = "已提交";
            if (status.equals(statusCode + "")) {
                viewHolder.tvResult.setTextColor(Color.parseColor("#4F85F1"));
                statusText = "审核成功";
            }
            // The pre-increment makes this test compare with "2", and the next one with "3".
            if (status.equals(++statusCode + "")) {
                viewHolder.tvResult.setTextColor(Color.parseColor("#F1B000"));
                statusText = "转人工";
            }
            if (status.equals(++statusCode + "")) {
                viewHolder.tvResult.setTextColor(Color.parseColor("#F10A0A"));
                statusText = "审核失败";
            }
            viewHolder.tvResult.setText(statusText);
            return view;
        }

        class ViewHolder {
            @BindView(R2.id.tv_tzgg_title)
            TextView tvTzggTitle;
            @BindView(R2.id.tv_date)
            TextView tvDate;
            @BindView(R2.id.tv_result)
            TextView tvResult;

            /**
             * Binds the three TextViews of one row layout to this holder's fields.
             */
            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }
}
