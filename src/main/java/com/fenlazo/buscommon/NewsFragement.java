/*
 * Inflates the news list layout and hands the pull-to-refresh list and the empty-text view to
 * NewsListAdapter.bind. bind then drives the loading and paging; the fragment keeps only the view
 * references.
 */
package com.fenlazo.buscommon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlazo.buscommon.gonggao.NewsListAdapter;
import com.lee.pullrefresh.ui.PullToRefreshListView;

/**
 * The news tab (page 3 of MainActivity): pages of app/news/news_list.do with msgType 2, the next
 * page loading when the list is scrolled to its end; a row opens NoticeDetailActivity.
 */
public class NewsFragement extends Fragment {
    View rootView;
    PullToRefreshListView pullListView;
    NewsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_news_list, container, false);
        ((TextView) rootView.findViewById(R.id.layout_title)).setText("资讯");
        adapter = new NewsListAdapter(getActivity());
        pullListView = rootView.findViewById(R.id.lv_news);
        adapter.bind(pullListView, (TextView) rootView.findViewById(R.id.tv_empty), "2", "资讯详情", null);
        return rootView;
    }
}
