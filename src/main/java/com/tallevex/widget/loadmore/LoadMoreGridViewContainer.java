/*
 * The container's first child must be a GridViewWithHeaderAndFooter, because the footer hook casts
 * to it. That grid takes footers before setAdapter, so add the load-more view first.
 */
package com.tallevex.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * GridViewWithHeaderAndFooter的加载更多容器，加载更多视图作为占满一行的footer。
 */
public class LoadMoreGridViewContainer extends LoadMoreContainerBase {

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        ((GridViewWithHeaderAndFooter) getAbsListView()).addFooterView(view);
    }
}
