/*
 * Shows the user's recharge orders page by page. onCreate builds the views and requests page 1,
 * sending the token, page and rows as a query string. Each scroll to the end raises pageNo and
 * loads the next page. Each order is turned into a map of strings, with its pay time formatted,
 * and appended to dataList. MyAdapter shows card number, time, amount and whether the money has
 * arrived. An expired login or a failed request lowers pageNo again.
 */
package com.fenlazo.buscommon.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class RechargeRecordActivity extends Activity implements View.OnClickListener {
  ImageView backButton;
  TextView titleView;
  ListView listView;
  TextView emptyView;
  PullToRefreshListView pullListView;
  SystemGlobalVar appGlobals;
  RechargeRecordActivity activity;
  MyAdapter adapter;
  RequestQueue requestQueue;
  /**
   * Appended to on every page and never cleared. Adapter positions index straight into it.
   */
  private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
  private Map<String, String> queryParams = new HashMap<String, String>();
  private int pageNo = 1;
  private int pageSize = 20;
  private boolean isLoadingMore = false;
  /**
   * Formats to minute precision in the device's default time zone. It is used only inside the
   * response callback.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


  private void loadRecords() {
    appGlobals.showLoading(activity);
    queryParams.clear();
    // The server receives the token under the name "code".
    queryParams.put("code", appGlobals.getToken());
    queryParams.put("page", "" + pageNo);
    queryParams.put("rows", "" + pageSize);
    JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/order/getOrderList.do"+JsonGetRequest.buildQuery(queryParams), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // Dismissed before anything else, so the indicator also goes away on the early return and
        // in the catch.
        appGlobals.dismissLoading();
          try {
              // An errorCode of "201" means the login has expired. The method shows a toast, steps
              // the page back and ends the load without touching the list. A missing errorCode
              // throws and lands in the catch.
              if (response.getString("errorCode").equals("201")) {
                  ToastUtil.show(activity,"登录状态过期，请重新登录");
                  pageNo--;
                  pullListView.onPullUpRefreshComplete();
                  return;
              } else {
                  JSONArray jsonArray = response.getJSONArray("obj");
                  // Kept apart from dataList.size() so the has-more check looks at this page
                  // alone.
                  int pageItemCount=jsonArray.length();
                  for (int i = 0; i < jsonArray.length(); i++) {
                      Map<String, String> map = new HashMap<String, String>();
                      map.put("id", jsonArray.getJSONObject(i).getString("id"));
                      // orderType and thirdStatus are read as integers and stored as text. So a
                      // thirdStatus of 1 becomes "1", the value the adapter compares. A
                      // non-integer value throws.
                      map.put("orderType",""+jsonArray.getJSONObject(i).getInt("orderType"));
                      map.put("cardNo",""+jsonArray.getJSONObject(i).getString("cardNo"));
                      map.put("thirdStatus",""+jsonArray.getJSONObject(i).getInt("thirdStatus"));
                      map.put("sumPrice",jsonArray.getJSONObject(i).getString("sumPrice"));
                      // payTime must be numeric epoch milliseconds. A bad item throws, and the
                      // jump to the catch skips the list refresh below; the catch shows the rows
                      // already added.
                      long payTimeMillis= jsonArray.getJSONObject(i).getLong("payTime");
                      Calendar payCalendar=Calendar.getInstance();
                      payCalendar.setTimeInMillis(payTimeMillis);
                      map.put("payTime",dateFormat.format(payCalendar.getTime()));
                      dataList.add(map);
                  }
                  // Counts rows from all pages, so an empty later page still leaves earlier rows
                  // visible.
                  if (dataList.size() > 0) {
                      listView.setVisibility(View.VISIBLE);
                      if (adapter == null) {
                          adapter = new MyAdapter();
                          listView.setAdapter(adapter);
                      } else {
                          adapter.notifyDataSetChanged();
                      }
                      pullListView.onPullUpRefreshComplete(); //操作完成更新状态
                      // For example, with 20 rows stored and a page of 7 items, 7 < 20 turns
                      // loading off. A page of 20 keeps it on.
                      if (pageItemCount < pageSize) {
                          pullListView.setHasMoreData(false);
                      } else {
                          pullListView.setHasMoreData(true);
                      }
                  } else {
                      listView.setVisibility(View.GONE);
                      emptyView.setVisibility(View.VISIBLE);
                  }
              }
          }catch (JSONException e){
              e.printStackTrace();
              if (adapter != null) adapter.notifyDataSetChanged();
          }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        ToastUtil.show(activity, "网络异常", Toast.LENGTH_SHORT);
        appGlobals.dismissLoading();
        // For example, if the request for page 3 fails, pageNo returns to 2, and the next scroll
        // asks for 3 again.
        pageNo--;
        pullListView.onPullUpRefreshComplete();
      }
    });
    requestQueue.add(request);
  }

  private void initViews() {
    activity = this;
    // The cast requires the application class to be SystemGlobalVar.
    appGlobals = (SystemGlobalVar) getApplication();
    requestQueue = SystemGlobalVar.requestQueue;
    backButton = findViewById(R.id.fanhui);
    titleView = findViewById(R.id.layout_title);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);
    titleView.setText("充值记录");
    emptyView = findViewById(R.id.msg);

    pullListView = findViewById(R.id.lv_tongzhigonggao);
    // Pull-down refresh and the pull-up gesture are both off. Scroll loading stays on, so reaching
    // the end of the list is the only thing that calls onPullUpToRefresh.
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
          // pageNo is stepped back after a 201 response or a failed request, so the next scroll
          // asks for that page again.
          pageNo++;
          loadRecords();
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fanhui:
        finish();
        break;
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
   * Reads dataList directly, so notifyDataSetChanged is enough after rows are appended. Item ids
   * are positions.
   */
  class MyAdapter extends BaseAdapter {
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
      ViewHolder holder = null;
        // A reused row keeps its holder in the tag. A new row is inflated and bound only when
        // there is none to reuse.
        if (convertView != null) {
          holder = (ViewHolder) convertView.getTag();
        } else {
          convertView = View.inflate(activity, R.layout.listitem_rechargerecord, null);
          holder = new ViewHolder(convertView);
          convertView.setTag(holder);
        }
        holder.tv_cardNo.setText("卡号："+getItem(position).get("cardNo").toString());
        holder.tvDate.setText("充值时间:"+getItem(position).get("payTime"));
        holder.sumPrice.setText("¥"+getItem(position).get("sumPrice"));
        // Only "1" shows the money as arrived. Any other value shows it as not arrived.
        if (getItem(position).get("thirdStatus").equals("1")){
            holder.thirdStatus.setText("已到账");
        } else {
            holder.thirdStatus.setText("未到账");
        }
      return convertView;
    }

      /**
       * Fields are package-private so the binding class can assign them. ButterKnife.bind fills
       * them from the row view passed in.
       */
      class ViewHolder {
          @BindView(R.id.tv_cardNo)
          TextView tv_cardNo;
          @BindView(R.id.tv_date)
          TextView tvDate;
          @BindView(R.id.sumPrice)
          TextView sumPrice;
          @BindView(R.id.thirdStatus)
          TextView thirdStatus;


          ViewHolder(View view) {
              ButterKnife.bind(this, view);
          }
      }
  }
}
