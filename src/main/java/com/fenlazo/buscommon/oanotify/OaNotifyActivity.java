/*
 * Shows a paged list of notices for the logged-in user and opens a detail screen for a tapped row.
 * onCreate builds the views, then requests page 1. Each scroll to the end of the list raises
 * pageNo and requests the next page. Every response appends its parsed rows to dataList, which
 * NotifyAdapter and the item click handler both read by position, and sets whether more pages may
 * follow. A failed request lowers pageNo again so the next scroll retries the same page.
 */
package com.fenlazo.buscommon.oanotify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

import util.JsonArrayParamsRequest;
import util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class OaNotifyActivity extends Activity implements View.OnClickListener {
  Button backButton;
  TextView titleView;
  ListView listView;
  TextView emptyView;
  PullToRefreshListView pullListView;
  SystemGlobalVar appGlobals;
  OaNotifyActivity activity;
  NotifyAdapter adapter;
  RequestQueue requestQueue;
  /**
   * Grows across pages and is never cleared, so positions in the ListView match indexes here.
   */
  private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
  /**
   * Reused for every request and cleared first, so each request carries only the current user id,
   * page and size.
   */
  private Map<String, String> queryParams = new HashMap<String, String>();
  /**
   * Starts at 1 for the first request in onCreate. It is stepped back when a request fails.
   */
  private int pageNo = 1;
  private int pageSize = 20;
  private boolean isLoadingMore = false;

  /**
   * Shows the loading indicator. Both the success and the error callback dismiss it.
   */
  private void loadNotifyList() {
    appGlobals.showLoading(activity);
    queryParams.clear();
    queryParams.put("currentUser.id", appGlobals.getLoginInfo().getId());
    queryParams.put("pageNo", "" + pageNo);
    queryParams.put("pageSize", "" + pageSize);
    JsonArrayParamsRequest request = new JsonArrayParamsRequest(ApiConfig.baseUrl + "a/oa/oaNotify/appGetList", new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
          // A JSONException on any item stops parsing there. Items already added stay in dataList,
          // and the list update below still runs.
          try {
            int i;
            for (i = 0; i < response.length(); i++) {
              Map<String, String> map = new HashMap<String, String>();
              map.put("id", response.getJSONObject(i).getString("id"));
              map.put("type", response.getJSONObject(i).getString("type"));
              map.put("title", Html.fromHtml(response.getJSONObject(i).getString("title")).toString());
              map.put("createDate", response.getJSONObject(i).getString("createDate"));
              map.put("content", response.getJSONObject(i).getString("content"));
              dataList.add(map);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // This checks all stored rows, not only this page. For example, if page 2 returns 0
          // items while 20 rows are stored, the list stays visible and has-more is turned off.
          if (dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
              adapter = new NotifyAdapter();
              listView.setAdapter(adapter);
            } else {
              adapter.notifyDataSetChanged();
            }
            pullListView.onPullUpRefreshComplete(); //操作完成更新状态
            // With pageSize 20, a page of 13 items turns off further loading. A full page of 20
            // keeps it on, so when the last page is exactly full, one more request follows and
            // returns 0 items.
            if (response.length() < pageSize) {
              pullListView.setHasMoreData(false);
            } else {
              pullListView.setHasMoreData(true);
            }
          } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
          }
          appGlobals.dismissLoading();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        ToastUtil.show(activity, "网络异常", Toast.LENGTH_SHORT);
        appGlobals.dismissLoading();
        // For example, if the request for page 3 fails, pageNo returns to 2, and the next scroll
        // raises it back to 3.
        pageNo--;
        pullListView.onPullUpRefreshComplete();
      }
    }, queryParams);
    requestQueue.add(request);
  }

  private void initViews() {
    activity = this;
    // The cast requires the application class to be SystemGlobalVar.
    appGlobals = (SystemGlobalVar) getApplication();
    requestQueue = SystemGlobalVar.requestQueue;
    backButton = findViewById(R.id.fanhui);
    titleView = findViewById(R.id.title);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);
    titleView.setText("通知提醒");
    emptyView = findViewById(R.id.msg);

    pullListView = findViewById(R.id.lv_tongzhigonggao);
    // Pull-down refresh and pull-up load are both off. Only loading at the end of a scroll
    // remains, handled by onPullUpToRefresh below.
    pullListView.setPullRefreshEnabled(false);
    listView = pullListView.getRefreshableView();
    listView.setItemsCanFocus(false);
    pullListView.setPullLoadEnabled(false);
    pullListView.setScrollLoadEnabled(true);
    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      }
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isLoadingMore = true;
        pageNo++;
        loadNotifyList();
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dataList.get(position).get("id");
        Intent intent = new Intent(activity, OaNotifyDetailActivity.class);
        // The detail screen receives the notice id under the key "tzid".
        intent.putExtra("tzid", dataList.get(position).get("id"));
        intent.putExtra("title", dataList.get(position).get("title"));
        intent.putExtra("createDate", dataList.get(position).get("createDate"));
        // A null content is sent as an empty string.
        intent.putExtra("content", dataList.get(position).get("content") == null ? "" : dataList.get(position).get("content"));
        startActivity(intent);
      }
    });
  }

  @Override
  public void onClick(View v) {
    // Only the back button has this activity as its click listener.
    switch (v.getId()) {
      case R.id.fanhui:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notice);
    initViews();
    loadNotifyList();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Reads dataList directly, so notifyDataSetChanged is enough after rows are appended. Item ids
   * are simply positions.
   */
  class NotifyAdapter extends BaseAdapter {
    @Override
    public Map<String, String> getItem(int position) {
      return dataList.get(position);
    }

    @Override
    public int getCount() {
      return dataList.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      NotifyViewHolder holder = null;
        // A reused row keeps its holder in the tag. A new row is inflated only when there is none
        // to reuse.
        if (convertView != null) {
          holder = (NotifyViewHolder) convertView.getTag();
        } else {
          convertView = View.inflate(activity, R.layout.ll_item_tonzhigonggao, null);
          holder = new NotifyViewHolder();
          holder.titleView = convertView.findViewById(R.id.tv_tzgg_title);
          convertView.setTag(holder);
        }
        holder.titleView.setText(getItem(position).get("title"));
      return convertView;
    }
    class NotifyViewHolder {
      private TextView titleView;
    }
  }
}
