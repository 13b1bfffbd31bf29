/*
 * Requires a ListView as the first child. The footer is added with null data and marked not
 * selectable, so the list reports no item click for it and the footer's own click listener handles
 * taps.
 */
package com.tallevex.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView的加载更多容器，加载更多视图作为ListView的footer（不可点选为列表项）。
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        ((ListView) getAbsListView()).addFooterView(view, null, false);
    }
}
