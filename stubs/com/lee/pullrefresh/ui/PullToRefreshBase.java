package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library's base: a layout around one refreshable view that
 * calls its listener's onPullUpToRefresh() to load more when the view is scrolled to its end,
 * while scroll loading is on and more data is flagged; onPullUpRefreshComplete() ends that load.
 * Pulling is not drawn here.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** onPullDownToRefresh: pulled down to refresh; onPullUpToRefresh: load more. */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    protected OnRefreshListener<T> listener;
    protected boolean pullRefreshEnabled = true;
    protected boolean pullLoadEnabled;
    protected boolean scrollLoadEnabled;
    protected boolean hasMoreData = true;
    protected boolean loading;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Only stored and never read here, so onPullDownToRefresh is never called; the library lets
     * the user pull down to refresh while this is on.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Only stored as well; loading more starts through onScrolledToEnd alone.
     */
    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /** Ends the running load. */
    public void onPullUpRefreshComplete() {
        loading = false;
    }

    /** Called by the subclass when its view shows its last row. */
    protected void onScrolledToEnd() {
        if (scrollLoadEnabled && hasMoreData && !loading && listener != null) {
            loading = true;
            listener.onPullUpToRefresh(this);
        }
    }
}
