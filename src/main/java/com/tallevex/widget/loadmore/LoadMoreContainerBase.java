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
 * after an empty result, reaching the end asks for nothing. After an error, or with automatic
 * loading off, a click on the load-more view asks for the next page.
 */
public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer {

    private AbsListView mAbsListView;
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;
    private View mFooterView;

    private boolean mIsLoading;
    private boolean mHasMore;
    private boolean mListEmpty;
    private boolean mLoadError;
    private boolean mFirstPageLoaded;
    private boolean mAutoLoadMore = true;
    private boolean mShowLoadingForFirstPage;

    public LoadMoreContainerBase(Context context) {
        super(context);
    }

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAbsListView = (AbsListView) getChildAt(0);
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
        if (mShowLoadingForFirstPage && !mFirstPageLoaded) {
            footer.onLoading(this);
        }
    }

    protected AbsListView getAbsListView() {
        return mAbsListView;
    }

    protected abstract void addFooterView(View view);

    protected abstract void removeFooterView(View view);

    private void onReachBottom() {
        if (mIsLoading || mLoadError || !mHasMore || mListEmpty) {
            return;
        }
        if (mAutoLoadMore) {
            performLoadMore();
        } else if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onWaitToLoadMore(this);
        }
    }

    private void performLoadMore() {
        mIsLoading = true;
        mLoadError = false;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoading(this);
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    @Override
    public void setLoadMoreView(View loadMoreView) {
        if (mFooterView != null && mFooterView != loadMoreView) {
            removeFooterView(mFooterView);
        }
        mFooterView = loadMoreView;
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click loads the next page when one is waiting or the last one failed.
                if (!mIsLoading && (mHasMore || mLoadError)) {
                    performLoadMore();
                }
            }
        });
        addFooterView(mFooterView);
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
        mLoadError = false;
        mFirstPageLoaded = true;
        mListEmpty = emptyResult;
        mHasMore = hasMore;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mIsLoading = false;
        mLoadError = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    @Override
    public void setAutoLoadMore(boolean isAutoLoadMore) {
        mAutoLoadMore = isAutoLoadMore;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showView) {
        mShowLoadingForFirstPage = showView;
    }
}
