/*
 * A grey, centred line of text that useDefaultFooter uses both as the list footer and as its UI
 * handler. It stays hidden until the first loading or finish callback. After that it shows a
 * loading note, a no-data note, a tap-for-more prompt or an end note.
 */
package com.tallevex.widget.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tallevex.util.DensityUtil;

/**
 * 默认的加载更多视图：一行文字，随加载状态变化。隐藏直到第一次状态回调。
 */
public class LoadMoreDefaultFooterView extends TextView implements LoadMoreUIHandler {

    public LoadMoreDefaultFooterView(Context context) {
        super(context);
        // AbsListView layout params, because the view sits inside a list as a footer.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 12);
        setPadding(0, padding, 0, padding);
        setTextColor(Color.GRAY);
        setTextSize(14);
        setVisibility(GONE);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        setText("加载中…");
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean emptyResult, boolean hasMore) {
        setVisibility(VISIBLE);
        // An empty result takes precedence over hasMore, so an empty page flagged with more still
        // shows the no-data text.
        if (emptyResult) {
            setText("暂无数据");
        } else if (hasMore) {
            setText("点击加载更多");
        } else {
            setText("没有更多了");
        }
    }

    /**
     * Not called: loading is automatic.
     */
    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
    }

    /**
     * Not called: no list reports errors.
     */
    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
    }
}
