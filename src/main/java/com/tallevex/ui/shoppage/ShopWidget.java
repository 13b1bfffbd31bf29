/*
 * Builds the shop page as a RelativeLayout. It shows a product grid with three headers: a banner
 * with the points line and exchange-log button, a tab bar, and a seckill countdown. A second copy
 * of the tab bar docks on top once the grid scrolls. Each tab keeps a DataHelper with its product
 * type, loaded items, next page and server total. Construction creates these, then fetches banners
 * and the first page of every tab; later pages come from the load-more callback for the current
 * tab. Switching tabs in either bar swaps the adapter's list and mirrors the check to the other
 * bar, while type-5 replies drive a countdown that mMSRunnable redraws once a second.
 */
package com.tallevex.ui.shoppage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.bean.BannerResponse;
import com.tallevex.http.bean.ProductBean;
import com.tallevex.http.bean.ProductListResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.mypage.ExchangeActivity;
import com.tallevex.util.DateUtils;
import com.tallevex.widget.BannerView;
import com.tallevex.widget.TabItemButton;
import com.tallevex.widget.loadmore.GridViewWithHeaderAndFooter;
import com.tallevex.widget.loadmore.LoadMoreContainer;
import com.tallevex.widget.loadmore.LoadMoreGridViewContainer;
import com.tallevex.widget.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class ShopWidget extends RelativeLayout implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		BannerView.OnBannerClickListener {

	/**
	 * Items asked for per product request; the page number sent with it comes from the tab's
	 * DataHelper, starting at 0.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Number of tabs; TYPES and the shop_tab_array resource need at least this many entries,
	 * because setData indexes both from 0 to TAB_SIZE - 1.
	 */
	private static final int TAB_SIZE = 2;
	// product types per tab: seckill first, then the regular list
	private static int[] TYPES = {
		5,
		1
	};

	private LoadMoreGridViewContainer mLoadMoreContainer;
	private RadioGroup mRadioGroup;
	/**
	 * Second copy of the tab bar, shown only while the grid is scrolled past its first position
	 * (see onScroll).
	 */
	private RadioGroup mDockGroup;
	private GridViewWithHeaderAndFooter mGridView;
	private BannerView mBanner;
	private GoodsListAdapter mAdapter;
	private TextView mPoint;

	/**
	 * One DataHelper per tab, indexed by tab number, which is also the id given to that tab's
	 * button in both radio groups.
	 */
	private List<DataHelper> mDataHelper;
	/**
	 * Stays 0 until a check change, which matches the button checked in setData before any
	 * listener is attached.
	 */
	private int mCurrentTab;
	private TextView mMSHeader;
	/**
	 * Long.MAX_VALUE means no seckill session is tracked: getMSTips then shows the ended text and
	 * mMSRunnable stops rescheduling itself.
	 */
	private long mMSEndTime = Long.MAX_VALUE;
	private long mMSStartTime;

	public ShopWidget(Context context) {
		this(context, null);
	}
	
	public ShopWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
    	inflater.inflate(R.layout.shop_widget, this);
    	mLoadMoreContainer = (LoadMoreGridViewContainer)findViewById(R.id.load_more_grid_view_container);
    	
    	mDockGroup = (RadioGroup) findViewById(R.id.dock_radio_group);
    	mGridView = (GridViewWithHeaderAndFooter)findViewById(R.id.shop_list);
    	
    	mLoadMoreContainer.setOnScrollListener(this);
    	
    	// Headers are added in this order, so the banner and points header sits above the tab bar
    	// and the countdown; attachToRoot is false so they join the view tree only through
    	// addHeaderView.
    	View header = inflater.inflate(R.layout.shop_header_layout, this, false);
    	mBanner = (BannerView) header.findViewById(R.id.banner);
    	mBanner.setOnBannerClickListener(this);
    	mPoint = (TextView) header.findViewById(R.id.my_point);
    	header.findViewById(R.id.btn_exchange_log).setOnClickListener(this);
    	mGridView.addHeaderView(header);
    	
    	View radioHeader = inflater.inflate(R.layout.shop_header_layout2, this, false);
    	mRadioGroup = (RadioGroup) radioHeader.findViewById(R.id.radio_group);
    	mGridView.addHeaderView(radioHeader);
    	
    	View miaoshaHeader = inflater.inflate(R.layout.miaosha_header, this, false);
    	mMSHeader = (TextView) miaoshaHeader.findViewById(R.id.miaosha_txt);
    	mGridView.addHeaderView(miaoshaHeader);
    	
    	mAdapter = new GoodsListAdapter();
    	mLoadMoreContainer.useDefaultFooter();
    	mGridView.setAdapter(mAdapter);
    	mGridView.setOnItemClickListener(this);

        mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            	// Fetches the next page of whichever tab is current when the grid reaches its end.
            	requestProducts(mCurrentTab, true);
            }
        });
        
        // setData must run before requestData: requestProducts reads the DataHelper list it
        // creates, and setData itself needs mRadioGroup and mPoint found above.
        setData();
        requestData();
	}
	
	private void requestData() {
		MallApi.getAdvertisements(getContext(), new ResponseHandler() {
			
			@Override
			public void onSuccess(String data) {
				if (!TextUtils.isEmpty(data)) {
					BannerResponse ret = new Gson().fromJson(data, BannerResponse.class);
					mBanner.setDataList(ret.data);
				}
			}
			
			@Override
			public void onFailure(int responseCode, String errorMsg) {
			}
		});
		
		// Loads the first page of every tab up front, so later tab switches show stored data
		// without a new request.
		for (int i = 0; i < TAB_SIZE; i ++) {
			requestProducts(i, false);
		}
	}
	
	/**
	 * Sends one page request for tab pos with that tab's current page and type; only a successful
	 * reply appends items and advances page, so a failed call is retried with the same page next
	 * time.
	 */
	private void requestProducts(final int pos, final boolean isLoadmore) {
		MallApi.getProductList(getContext(), mDataHelper.get(pos).page, PAGE_SIZE, mDataHelper.get(pos).type, new ResponseHandler() {
			
			@Override
			public void onSuccess(String data) {
				if (!TextUtils.isEmpty(data)) {
					ProductListResponse ret = new Gson().fromJson(data, ProductListResponse.class);
					if (mDataHelper.get(pos).type == 5) {
						// track the seckill session that ends soonest but has not ended yet
						for (ProductBean bean : ret.data.content) {
							// Marks every item of this tab as seckill before it reaches the
							// adapter.
							bean.isMS = true;
							long diff = bean.seckill_end_time - System.currentTimeMillis();
							long left = mMSEndTime - System.currentTimeMillis();
							// Keeps the soonest end time still in the future. With now = 1000 and
							// end times 500, 4000 and 3000, the 500 entry is skipped (diff < 0)
							// and 3000 wins. The first future entry always beats the
							// Long.MAX_VALUE start or a tracked session that has already ended.
							if (diff > 0 && (left <= 0 || diff < left)) {
								mMSEndTime = bean.seckill_end_time;
								mMSStartTime = bean.seckill_start_time;
							}
						}
						// Shows the countdown at once, then starts the one-second ticker;
						// mMSEndTime persists across replies, so the text reflects all seckill
						// pages loaded so far.
						mMSHeader.setText(getMSTips(mMSStartTime, mMSEndTime));
						mMSHeader.postDelayed(mMSRunnable, 1000);
					}
					mDataHelper.get(pos).mGoodsList.addAll(ret.data.content);
					mDataHelper.get(pos).page++;
					// total is overwritten by each reply, and isFull compares the loaded count
					// against it.
					mDataHelper.get(pos).total = ret.data.totalElements;
					// Initial loads of other tabs only store their data. Tab 0 is the one checked
					// at startup, and a load-more result belongs to the tab that was current when
					// it was asked for; a reply for a tab the user has since left is only stored.
					if ((isLoadmore || pos == 0) && pos == mCurrentTab) {
						mAdapter.setDatas(mDataHelper.get(pos).mGoodsList);
						// Tells the container whether the list is empty and, through !isFull(),
						// whether the tab still holds fewer items than total.
						mLoadMoreContainer.loadMoreFinish(mDataHelper.get(pos).mGoodsList.isEmpty(), !mDataHelper.get(pos).isFull());
					}
				}
			}
			
			@Override
			public void onFailure(int responseCode, String errorMsg) {
				// Same filter as on success, so only failures for the visible tab show a toast and
				// finish the footer.
				if ((isLoadmore || pos == 0) && pos == mCurrentTab) {
					Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
					mLoadMoreContainer.loadMoreFinish(mDataHelper.get(pos).mGoodsList.isEmpty(), true);
				}
			}
		});
	}
	
	/**
	 * Creates one DataHelper per tab and two identical tab bars. Buttons get ids 0 to TAB_SIZE -
	 * 1, so checkedId doubles as the index into mDataHelper and into each group's children. Tab 0
	 * is checked before the listeners are attached, so no check-change callback fires here.
	 */
	private void setData() {
		mDataHelper = new ArrayList<DataHelper>();
		int i;
		for (i = 0; i < TAB_SIZE; i ++) {
			DataHelper dh = new DataHelper();
			dh.type = TYPES[i];
			mDataHelper.add(dh);
		}
		String[] strs = getResources().getStringArray(R.array.shop_tab_array);
		RadioButton rb;
		for (i = 0; i < TAB_SIZE; i ++) {
			rb = createRadioButton();
			rb.setText(strs[i]);
			rb.setId(i);
			if (i == 0) {
				rb.setChecked(true);
			}
			mRadioGroup.addView(rb);
		}
		
		for (i = 0; i < TAB_SIZE; i ++) {
			rb = createRadioButton();
			rb.setText(strs[i]);
			rb.setId(i);
			if (i == 0) {
				rb.setChecked(true);
			}
			mDockGroup.addView(rb);
		}
		
		mRadioGroup.setOnCheckedChangeListener(this);
		mDockGroup.setOnCheckedChangeListener(this);
		// Reads bonusPoint from the logged-in user's info; refresh repeats this.
		mPoint.setText(getResources().getString(R.string.my_point, 
				LoginManager.getInstance().getUserInfo().bonusPoint));
	}
	
	private RadioButton createRadioButton() {
		RadioButton rb = new TabItemButton(getContext());
    	rb.setGravity(Gravity.CENTER);
    	rb.setTextColor(getResources().getColorStateList(R.drawable.button_text_color_selector));
    	// make each widget occupy the equal space with others
    	rb.setLayoutParams(new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    	// hide the radio button indicator
    	rb.setButtonDrawable(android.R.color.transparent);
    	return rb;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exchange_log:
			getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Called by both groups. Checking the matching button in the other group triggers this
		// once more for that group, but that pass finds both buttons already checked, so
		// setChecked changes nothing and the nesting stops.
		mCurrentTab = checkedId;
		// Uses only what was already fetched for the tab; no request is made here.
		mAdapter.setDatas(mDataHelper.get(checkedId).mGoodsList);
		// The countdown header is visible only on the type-5 tab.
		if (mDataHelper.get(checkedId).type == 5) {
			mMSHeader.setVisibility(View.VISIBLE);
		} else {
			mMSHeader.setVisibility(View.GONE);
		}
		mLoadMoreContainer.loadMoreFinish(mDataHelper.get(checkedId).mGoodsList.isEmpty(), !mDataHelper.get(checkedId).isFull());
		
		// keep the header tabs and the docked tabs in sync
		RadioButton radioButton = (RadioButton)mRadioGroup.getChildAt(checkedId);
		radioButton.setChecked(true);
		
		radioButton = (RadioButton)mDockGroup.getChildAt(checkedId);
		radioButton.setChecked(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into the current tab's list.
		int goodsid = mDataHelper.get(mCurrentTab).mGoodsList.get(position).id;
		Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
		intent.putExtra(GoodsDetailActivity.EXTRA_ID, goodsid);
    	getContext().startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Shows the docked tab bar once the grid's first visible position is past 0 and hides it
		// again at the top.
		if (firstVisibleItem > 0) {
			mDockGroup.setVisibility(View.VISIBLE);
		} else {
			mDockGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBannerClicked(BannerInfo info) {
		// Links open through ACTION_VIEW; if no app handles the link, the exception is caught and
		// printed, so the click does nothing.
		if (!TextUtils.isEmpty(info.link_url)) {
			Intent intent = new Intent();        
            intent.setAction("android.intent.action.VIEW");    
            Uri content_url = Uri.parse(info.link_url);   
            intent.setData(content_url);  
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Re-reads the user's bonus points, for callers that know the balance has changed.
	 */
	public void refresh() {
		mPoint.setText(getResources().getString(R.string.my_point, 
				LoginManager.getInstance().getUserInfo().bonusPoint));
	}
	
	/**
	 * Redraws the countdown and reschedules itself only while a real end time lies in the future;
	 * the tick that finds it passed still redraws once, then the loop ends.
	 */
	private Runnable mMSRunnable = new Runnable() {
		
		@Override
		public void run() {
			mMSHeader.setText(getMSTips(mMSStartTime, mMSEndTime));
			if (mMSEndTime > System.currentTimeMillis() && mMSEndTime < Long.MAX_VALUE) {
				mMSHeader.postDelayed(mMSRunnable, 1000);
			}
		}
	};
	
	/**
	 * Picks one of three texts: the ended message when no session is tracked, the next-session
	 * message when the tracked session has not started, otherwise the remaining time filled into
	 * miaosha_tips, partly red and enlarged.
	 */
	private SpannableString getMSTips(long startTime, long endTime) {
		SpannableString ss;
		if (endTime == Long.MAX_VALUE) {
			ss = new SpannableString("本场秒杀活动已结束");
		} else if (startTime > System.currentTimeMillis()) {
			ss = new SpannableString("本场秒杀结束，下场即将开始");
		} else {
			long cur = System.currentTimeMillis();
			long diff = endTime - cur;
			// Clamps at 0 so a session that ended between ticks shows zero rather than a negative
			// time.
			if (diff < 0) {
				diff = 0;
			}
			String str = DateUtils.formatTimeString(diff);
			int strLen = str.length();
			ss = new SpannableString(getResources().getString(R.string.miaosha_tips, str));
			ForegroundColorSpan fcsFirst = new ForegroundColorSpan(getResources().getColor(R.color.custom_red));
			RelativeSizeSpan sizeFirst = new RelativeSizeSpan(1.3f);
			// Spans count back from the end, so the time text must close the formatted string.
			// They cover [len-strLen, len-6), [len-5, len-3) and [len-2, len), skipping the
			// characters at len-6 and len-3. With an eight-character time such as 12:34:56, that
			// styles 12, 34 and 56 and leaves the colons plain.
			ss.setSpan(fcsFirst, ss.length() - strLen, ss.length() - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan fcsMiddle = new ForegroundColorSpan(getResources().getColor(R.color.custom_red));
			ss.setSpan(fcsMiddle, ss.length() - 5, ss.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan fcsLast = new ForegroundColorSpan(getResources().getColor(R.color.custom_red));
			ss.setSpan(fcsLast, ss.length() - 2, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			ss.setSpan(sizeFirst, ss.length() - strLen, ss.length() - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			RelativeSizeSpan sizeMiddle = new RelativeSizeSpan(1.3f);
			ss.setSpan(sizeMiddle, ss.length() - 5, ss.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			RelativeSizeSpan sizeLast = new RelativeSizeSpan(1.3f);
			ss.setSpan(sizeLast, ss.length() - 2, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/**
	 * Per-tab paging state: product type, every item loaded so far, next page to request (from 0)
	 * and the server's total.
	 */
	class DataHelper {
		public int type;
		
		public List<ProductBean> mGoodsList;
        public int page;
        public int total;
		
		public DataHelper() {
			mGoodsList = new ArrayList<ProductBean>();
			page = 0;
		}

        /**
         * True only when at least one item is loaded and the count has reached total: with total
         * 25, 20 items gives false and 30 gives true. An empty list is never full, even when total
         * is 0.
         */
        public boolean isFull() {
            return mGoodsList.size() > 0 && mGoodsList.size() >= total;
        }
	}
}
