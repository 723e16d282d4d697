// Stand-in for the HTRefreshRecyclerView library's list view (com.netease.hearttouch): a RecyclerView
// under the support library's SwipeRefreshLayout. A pull or startAutoRefresh() calls onRefresh;
// scrolling to the last row calls onLoadMore once while more rows may come; setRefreshCompleted
// ends both.
package com.netease.hearttouch.htrefreshrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.hearttouch.htrefreshrecyclerview.base.HTBaseViewHolder;

public class HTRefreshRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout mSwipeLayout;
    private final RecyclerView mRecyclerView;
    private HTRefreshListener mRefreshListener;
    private HTLoadMoreListener mLoadMoreListener;
    private boolean mHasMore = true;
    private boolean mLoadingMore;
    private boolean mEnableScrollOnRefresh = true;

    public HTRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public HTRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A pull calls onRefresh
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                } else {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        // The last row shown, once the list has left its top (a short list does not page by itself)
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.canScrollVertically(-1) && isLastRowVisible()) {
                    loadMore();
                }
            }
        });
        // Touches are swallowed while refreshing when scrolling then is off
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return !mEnableScrollOnRefresh && mSwipeLayout.isRefreshing();
            }
        });
    }

    private boolean isLastRowVisible() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return false;
        }
        int last = adapter.getItemCount() - 1;
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == last;
        }
        return layoutManager.findViewByPosition(last) != null;
    }

    private void loadMore() {
        if (mLoadMoreListener == null || !mHasMore || mLoadingMore || mSwipeLayout.isRefreshing()) {
            return;
        }
        mLoadingMore = true;
        mLoadMoreListener.onLoadMore();
    }

    public void setRefreshViewHolder(HTBaseViewHolder refreshViewHolder) {
        // The spinner is the refresh view here
        if (refreshViewHolder != null && refreshViewHolder.getRefreshViewBackgroundResId() != 0) {
            mSwipeLayout.setProgressBackgroundColorSchemeResource(refreshViewHolder.getRefreshViewBackgroundResId());
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnRefreshListener(HTRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(HTLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreViewShow(boolean show) {
        // This stand-in draws no load-more footer; loading more works either way
    }

    public void setEnableScrollOnRefresh(boolean enable) {
        mEnableScrollOnRefresh = enable;
    }

    /** Shows the refresh and calls onRefresh, as a pull does. */
    public void startAutoRefresh() {
        // a refresh under way is not started again
        if (mSwipeLayout.isRefreshing()) {
            return;
        }
        mSwipeLayout.setRefreshing(true);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** Ends the refresh or load-more; hasMore says whether scrolling to the end may load more. */
    public void setRefreshCompleted(boolean hasMore) {
        mHasMore = hasMore;
        mLoadingMore = false;
        mSwipeLayout.setRefreshing(false);
    }
}
