/*
 * Wraps a list or grid, its first child, and turns scrolling to the last row into page requests.
 * Its own scroll listener forwards every event to the listener given through setOnScrollListener,
 * then checks for the end. Reaching the end and a click on the load-more view both go through
 * performLoadMore. That method marks a load as running and notifies the UI handler, then the load
 * handler. The caller answers each request with loadMoreFinish, which clears the running flag and
 * records the empty and has-more results.
 */
package com.tallevex.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 加载更多容器的公共实现：第一个子View是列表，滚动到最后一项时回调{@link LoadMoreHandler}。
 * <br/>
 * Nothing is asked for until the first {@link #loadMoreFinish} reports more; while a load runs, or
 * after an empty result, reaching the end asks for nothing. A click on the load-more view also
 * asks for the next page. Errors, manual loading and a loading view for the first page are not
 * used by any list, so those calls do nothing.
 */
public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer {

    private AbsListView mAbsListView;
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;

    private boolean mIsLoading;
    private boolean mHasMore;
    private boolean mListEmpty;

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be an AbsListView, or this cast fails when inflation finishes;
        // setLoadMoreView also needs it set.
        mAbsListView = (AbsListView) getChildAt(0);
        // This takes the list's only scroll listener slot, so other code must register through
        // this container's setOnScrollListener or it replaces the end check.
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // onScroll fires again and again. For example, first 10 plus visible 5 with total
                // 15 reaches 15 and counts as the end; the guards in onReachBottom keep repeats
                // from starting a second load.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onReachBottom();
                }
            }
        });
    }

    /**
     * 使用默认的加载更多视图
     */
    public void useDefaultFooter() {
        LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
        setLoadMoreView(footer);
        setLoadMoreUIHandler(footer);
    }

    protected AbsListView getAbsListView() {
        return mAbsListView;
    }

    protected abstract void addFooterView(View view);

    private void onReachBottom() {
        if (mIsLoading || !mHasMore || mListEmpty) {
            return;
        }
        performLoadMore();
    }

    private void performLoadMore() {
        // Set before the callbacks, so a scroll event raised while they run finds a load already
        // in progress.
        mIsLoading = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoading(this);
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    @Override
    public void setLoadMoreView(View loadMoreView) {
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click loads the next page when one is waiting.
                if (!mIsLoading && mHasMore) {
                    performLoadMore();
                }
            }
        });
        // Subclasses add the view as the list's footer, so this call needs onFinishInflate to have
        // run first.
        addFooterView(loadMoreView);
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mLoadMoreUIHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mIsLoading = false;
        // An empty result stops scroll-started loads until a later call clears it; the click path
        // checks only the running and has-more flags.
        mListEmpty = emptyResult;
        mHasMore = hasMore;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
    }

    @Override
    public void setAutoLoadMore(boolean isAutoLoadMore) {
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showView) {
    }
}
