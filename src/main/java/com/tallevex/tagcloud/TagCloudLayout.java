/*
 * A ViewGroup that builds one child per adapter item and arranges them in wrapping rows.
 * setAdapter registers a DataSetObserver, so every notifyDataSetChanged from the adapter reruns
 * bindViews, for new tags as well as a new selection. bindViews reuses, adds or removes children
 * and requests a layout. onMeasure and onLayout walk the children with the same wrapping rule, so
 * the rows measured are the rows laid out. mSpacing separates tags within a row and rows from each
 * other.
 */
package com.tallevex.tagcloud;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tallevex.util.DensityUtil;

/**
 * Lays the adapter's tag views out left to right, starting a new row when the next tag does not
 * fit. A click selects the tag in the adapter, then tells the listener its position.
 */
public class TagCloudLayout extends ViewGroup {

    private TagBaseAdapter mAdapter;

    private TagItemClickListener mListener;

    /**
     * Space between tags, both across and between rows.
     */
    private int mSpacing;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }
    };

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp is converted to pixels once, at construction.
        mSpacing = DensityUtil.dip2px(context, 10);
    }

    public void setAdapter(TagBaseAdapter adapter) {
        mAdapter = adapter;
        // The adapter must not be null. bindViews runs at once, so the tags appear without waiting
        // for a change notification.
        mAdapter.registerDataSetObserver(mObserver);
        bindViews();
    }

    public void setItemClickListener(TagItemClickListener l) {
        mListener = l;
    }

    /**
     * One child per tag; the existing children are handed back to the adapter, which rebinds
     * and returns them.
     */
    private void bindViews() {
        int count = mAdapter.getCount();
        // Extra children are removed from the end, so children 0 to count-1 keep their index and
        // can be passed to getView as convertView.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            // Only a newly inflated view is added here, because a reused child is already in
            // place.
            if (old == null) {
                addView(child, i);
            }
            final int position = i;
            // The listener is reinstalled on every bind, so each child's position matches its
            // current index. On a click, setSelected's notification rebinds every child
            // synchronously before itemClick runs.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.setSelected(position);
                    if (mListener != null) {
                        mListener.itemClick(position);
                    }
                }
            });
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no wrapping, so every tag goes in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test lets a tag wider than the row sit alone on a row instead of producing
            // empty rows.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            // usedWidth leaves out trailing spacing, because it is taken before x advances.
            // Example: tags 100 px and 80 px wide with 30 px spacing in a 200 px row. The second
            // tag would end at 210, so it wraps; usedWidth is 100 and the height is both row
            // heights plus 30.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        height += rowHeight;

        // An EXACTLY spec keeps the parent's width. Otherwise the width fits the widest row plus
        // padding, and resolveSize caps both values under an AT_MOST spec.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same test as in onMeasure, shifted by the left padding and using the
            // final width r - l. When the final width equals the measured width, the tags wrap at
            // the same points.
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += rowHeight + mSpacing;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface TagItemClickListener {
        void itemClick(int position);
    }
}
