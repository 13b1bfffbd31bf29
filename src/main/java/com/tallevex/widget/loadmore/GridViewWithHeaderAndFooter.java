package com.tallevex.widget.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header and footer views that span the whole width.
 * <br/>
 * The adapter is wrapped: each header or footer takes a full row (itself in the first column and
 * empty cells in the rest), and the last data row is filled up with empty cells so the footers
 * start a new row. Item clicks report the position in the wrapped adapter's data. Headers and
 * footers are added before setAdapter, and the column count is fixed (numColumns).
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private ArrayList<FullWidthLayout> mHeaders = new ArrayList<FullWidthLayout>();
	private ArrayList<FullWidthLayout> mFooters = new ArrayList<FullWidthLayout>();
	private WrapperAdapter mWrapper;
	/**
	 * Set from the constructor of GridView (numColumns), before field initialisers run, so it
	 * has none.
	 */
	private int mColumns;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		mHeaders.add(new FullWidthLayout(v));
	}

	public void addFooterView(View v) {
		mFooters.add(new FullWidthLayout(v));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mWrapper = new WrapperAdapter(adapter);
		super.setAdapter(mWrapper);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int dataPosition = mWrapper.getDataPosition(position);
				if (dataPosition >= 0) {
					l.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
	}

	@Override
	public void setNumColumns(int numColumns) {
		mColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	/**
	 * Holds a header or footer and measures it at the grid's full inner width, so placed in the
	 * first column it covers the whole row.
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(View child) {
			super(GridViewWithHeaderAndFooter.this.getContext());
			addView(child);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec) * mColumns;
			} else {
				width = width - GridViewWithHeaderAndFooter.this.getPaddingLeft()
						- GridViewWithHeaderAndFooter.this.getPaddingRight();
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Empty cell as tall as the cells before it in its row: GridView starts the next row below
	 * the last cell of a row, so that cell must have the row's height.
	 */
	private class EmptyCell extends View {

		private int mColumn;

		EmptyCell(int column) {
			super(GridViewWithHeaderAndFooter.this.getContext());
			mColumn = column;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			int index = GridViewWithHeaderAndFooter.this.indexOfChild(this);
			for (int i = index - mColumn; index > 0 && i < index; i++) {
				View v = GridViewWithHeaderAndFooter.this.getChildAt(i);
				if (v != null) {
					height = Math.max(height, v.getMeasuredHeight());
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class WrapperAdapter extends BaseAdapter {

		private ListAdapter mAdapter;

		WrapperAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		private int getHeaderCells() {
			return mHeaders.size() * mColumns;
		}

		/**
		 * Data cells rounded up to whole rows.
		 */
		private int getDataCells() {
			return (mAdapter.getCount() + mColumns - 1) / mColumns * mColumns;
		}

		/**
		 * The index in the wrapped adapter, or -1 for a header, footer or empty cell.
		 */
		int getDataPosition(int position) {
			int data = position - getHeaderCells();
			if (data < 0 || data >= mAdapter.getCount()) {
				return -1;
			}
			return data;
		}

		@Override
		public int getCount() {
			return getHeaderCells() + getDataCells() + mFooters.size() * mColumns;
		}

		@Override
		public Object getItem(int position) {
			int data = getDataPosition(position);
			return data >= 0 ? mAdapter.getItem(data) : null;
		}

		@Override
		public long getItemId(int position) {
			int data = getDataPosition(position);
			return data >= 0 ? mAdapter.getItemId(data) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int data = getDataPosition(position);
			return data >= 0 && mAdapter.isEnabled(data);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int data = getDataPosition(position);
			return data >= 0 ? mAdapter.getItemViewType(data) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int data = getDataPosition(position);
			if (data >= 0) {
				return mAdapter.getView(data, convertView, parent);
			}
			int column = position % mColumns;
			int headerCells = getHeaderCells();
			if (column == 0 && position < headerCells) {
				return mHeaders.get(position / mColumns);
			}
			int footerStart = headerCells + getDataCells();
			if (column == 0 && position >= footerStart) {
				return mFooters.get((position - footerStart) / mColumns);
			}
			return new EmptyCell(column);
		}
	}
}
