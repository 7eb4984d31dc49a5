/*
 * Paged list adapter for the news endpoint. bind sets up the pull-to-refresh list for loading at
 * the end of a scroll and fires the first loadPage, and each later scroll to the end raises page
 * and loads again. loadPage sends a GET through the shared Volley queue. Its answer goes to
 * addPage, which appends the parsed rows to dataList and refreshes the view, and then the
 * more-data flag, the empty view and the afterPage hook are updated. Nothing resets page or
 * dataList, so rows build up across loads.
 */
package com.fenlazo.buscommon.gonggao;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;
import util.JsonGetRequest;
import util.ToastUtil;

/**
 * Rows of app/news/news_list.do (notices and news), title and date, kept as the home page keeps
 * its notice; a row opens NoticeDetailActivity with the same extras the home page's prompt sends.
 */
public class NewsListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Every loaded row in server order, each map holding id, title, createDate, content and
     * jumpUrl as strings.
     */
    private final List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Turns newstime milliseconds into yyyy-MM-dd in the device's default time zone.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Number of the last requested page, counted from 1; only onPullUpToRefresh raises it, and
     * nothing lowers it.
     */
    private int page = 1;
    /**
     * Page size sent to the server, and also the threshold a page must reach for more pages to
     * load.
     */
    private int rows = 10;

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the rows of msgType in the list, the next page loading when it is scrolled to its end;
     * a row opens its detail under detailTitle. afterPage, if given, runs when each page answers.
     */
    public void bind(final PullToRefreshListView pullListView, final TextView emptyView, final String msgType,
                     final String detailTitle, final Runnable afterPage) {
        // The pull gestures are turned off, and new pages load only when the list is scrolled to
        // its end.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        ListView listView = pullListView.getRefreshableView();
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position goes straight to getItem, which indexes dataList.
                openDetail(position, detailTitle);
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number rises before the request, and the error path leaves it raised,
                // so the next scroll asks for the page after the failed one.
                page++;
                loadPage(pullListView, emptyView, msgType, afterPage);
            }
        });
        // The first page is requested at once, but rows only arrive later through the Volley
        // listener, so the list is still empty when bind returns.
        loadPage(pullListView, emptyView, msgType, afterPage);
    }

    private void loadPage(final PullToRefreshListView pullListView, final TextView emptyView, String msgType,
                          final Runnable afterPage) {
        Map<String, String> params = new HashMap<>();
        params.put("msgType", msgType);
        // page and rows travel as decimal strings, for example "2" and "10" for the first scroll
        // load.
        params.put("page", "" + page);
        params.put("rows", "" + rows);
        params.put("type", ApiConfig.appType);
        JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/news/news_list.do" + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A short page ends the scroll loading.
                    pullListView.setHasMoreData(addPage(response.getJSONArray("obj")) >= rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The footer's loading state ends whether or not the rows parsed.
                pullListView.onPullUpRefreshComplete();
                // The empty text shows only while no row has loaded; once rows exist, later pages
                // can only keep it hidden.
                emptyView.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
                // afterPage runs on success and on error alike, so a loading indicator shown
                // before bind is dismissed either way.
                if (afterPage != null) afterPage.run();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error dataList, the more-data flag and the empty view stay as they
                // were, and only a toast appears.
                pullListView.onPullUpRefreshComplete();
                ToastUtil.show(context, "网络异常", Toast.LENGTH_SHORT);
                if (afterPage != null) afterPage.run();
            }
        });
        // Volley calls the listeners later, so neither bind nor the scroll listener waits for the
        // answer.
        SystemGlobalVar.requestQueue.add(request);
    }

    /** Appends one page of the server's rows and answers how many it held. */
    private int addPage(JSONArray rows) throws JSONException {
        // A JSONException at row i leaves rows 0 to i-1 appended, but it skips
        // notifyDataSetChanged here and setHasMoreData in loadPage.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Map<String, String> item = new HashMap<>();
            item.put("id", row.getString("id"));
            // Titles may carry HTML, and fromHtml turns tags and entities into plain text for both
            // the list and the detail extras.
            item.put("title", Html.fromHtml(row.getString("title")).toString());
            item.put("createDate", formatter.format(new Date(row.getLong("newstime"))));
            // content may be JSON null and then becomes an empty string, while id, title, newstime
            // and jumpUrl are required and throw when missing.
            item.put("content", row.isNull("content") ? "" : row.getString("content"));
            item.put("jumpUrl", row.getString("jumpUrl"));
            dataList.add(item);
        }
        notifyDataSetChanged();
        // The page's own count decides whether more data exists, not the list total: 10 rows
        // against rows=10 keeps loading, and 7 ends it.
        return rows.length();
    }

    /**
     * The extra keys match what NoticeDetailActivity reads, and layoutTitle becomes the text of
     * its title bar.
     */
    public void openDetail(int position, String layoutTitle) {
        Map<String, String> item = getItem(position);
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("layoutTitle", layoutTitle);
        intent.putExtra("id", item.get("id"));
        intent.putExtra("title", item.get("title"));
        intent.putExtra("jumpUrl", item.get("jumpUrl"));
        intent.putExtra("content", item.get("content"));
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, so the two findViewById calls run only
        // when a row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // The row is inflated without a parent, so this call does not apply the layout root's
            // layout params.
            convertView = View.inflate(context, R.layout.listitem_news, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.dateView = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        }
        holder.titleView.setText(getItem(position).get("title"));
        holder.dateView.setText(getItem(position).get("createDate"));
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
