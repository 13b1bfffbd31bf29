/*
 * Shows one product's detail screen and lets the user start buying it. onCreate reads the product
 * id and closes the screen if it is -1; otherwise loadData sends two requests. The product-detail
 * request is parsed with Gson, completed by processData from the raw JSON, stored in mDetailBean,
 * then drawn by setView, which also hands it to the BuyDialog. The address request only feeds the
 * dialog. The exchange button opens the dialog once the detail has loaded, the item is not yet
 * bought and the current time is inside its validity window.
 */
package com.tallevex.ui.shoppage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.AddressApi;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.AddressResponse;
import com.tallevex.http.bean.ProductDetailBean;
import com.tallevex.http.bean.ProductDetailResponse;
import com.tallevex.http.bean.ProductPropertyBean;
import com.tallevex.http.bean.PropertyBean;
import com.tallevex.ui.BaseActivity;
import com.tallevex.widget.BannerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key of the int extra that carries the product id; a link opening this screen passes the id
	 * as its "id" query parameter instead.
	 */
	public static final String EXTRA_ID = "id";

	private BannerView mBanner;
	private TextView mName;
	private TextView mPrice;
	private TextView mOldPrice;
	private TextView mFreight;
	private TextView mBtnExchange;
	private TextView mExpireTime;
	private GoodIntroWidget mGoodWidget;
	private BuyDialog mDialog;
	/**
	 * Stays null until the product-detail request succeeds; onClick relies on that to ignore early
	 * taps.
	 */
	private ProductDetailBean mDetailBean;
	private int mId;
	/**
	 * Filled by the address request, which runs alongside the detail request, so it may arrive
	 * before or after mDetailBean.
	 */
	private AddressBean mAddressBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		setTitle(R.string.goods_detail);
		mBanner = (BannerView) findViewById(R.id.banner);
		mName = (TextView) findViewById(R.id.name);
		mPrice = (TextView) findViewById(R.id.price);
		mOldPrice = (TextView) findViewById(R.id.old_price);
		// setFlags replaces the paint's whole flag set with strike-through, so the old price is
		// drawn crossed out.
		mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mFreight = (TextView) findViewById(R.id.freight);
		mExpireTime = (TextView) findViewById(R.id.expire_time);
		mBtnExchange = (TextView) findViewById(R.id.btn_exchange);
		mBtnExchange.setOnClickListener(this);
		mGoodWidget = (GoodIntroWidget) findViewById(R.id.intro_layout);
		mDialog = new BuyDialog(this);
		mDialog.setOnGetActivityListener(new BuyDialog.OnGetActivityListener() {

			@Override
			public Activity onGetActivity() {
				return GoodsDetailActivity.this;
			}
		});
		// A data URI takes precedence: when the intent has one, the int extra is not read at all.
		Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				// Integer.parseInt also throws NumberFormatException on a null argument, so a link
				// with no "id" parameter falls to -1; for example "?id=12" gives 12 and "?id=abc"
				// gives -1.
				mId = Integer.parseInt(uri.getQueryParameter("id"));
			} catch (NumberFormatException e) {
				mId = -1;
			}
		} else {
			mId = getIntent().getIntExtra(EXTRA_ID, -1);
		}
		// -1 is the extra's default, so an intent without an id, or a link without a numeric one,
		// closes the screen before any request is sent.
		if (mId == -1) {
			finish();
		} else {
			loadData();
		}
	}

	private void loadData() {
		// The progress dialog covers only the detail request and is hidden in its onFinish; the
		// address request does not touch it.
		showDialog();
		MallApi.getProductDetail(this, mId, new ResponseHandler() {

			@Override
			public void onSuccess(String data) {
				if (!TextUtils.isEmpty(data)) {
					Gson gson = new Gson();
					ProductDetailResponse ret = gson.fromJson(data, ProductDetailResponse.class);
					// 解析products
					processData(ret.data, data);
					// Must be assigned before setView, which reads mDetailBean; processData works
					// on ret.data directly, so it can run first.
					mDetailBean = ret.data;
					setView();
				}
			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {
				Toast.makeText(GoodsDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				hideDialog();
			}
		});
		AddressApi.getAddress(this, new ResponseHandler() {

			@Override
			public void onSuccess(String data) {
				if (!TextUtils.isEmpty(data)) {
					Gson gson = new Gson();
					AddressResponse ret = gson.fromJson(data, AddressResponse.class);
					mAddressBean = ret.data;
					// The dialog gets the address separately from setData, so it works whichever
					// of the two responses comes first; a failed address request is ignored.
					mDialog.setAddress(mAddressBean);
				}
			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {
			}
		});
	}

	/**
	 * 更新UI显示
	 */
	private void setView() {
		// Prices go through string resources; the price text takes both the money price and the
		// score, in that order.
		mName.setText(mDetailBean.name);
		mOldPrice.setText(getString(R.string.old_price, mDetailBean.oldprice));
		mPrice.setText(getString(R.string.price, mDetailBean.price, mDetailBean.score));
		mFreight.setText(getString(R.string.freight, mDetailBean.freight));
		String start = mDetailBean.getValidStart();
		String end = mDetailBean.getValidEnd();
		// Both bounds empty hides the validity line; an empty start shows "即日" (from today) and an
		// empty end shows "永久" (forever). For example, start "" and end "X" shows 即日 to X.
		if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
			mExpireTime.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(start)) {
				start = "即日";
			} else if (TextUtils.isEmpty(end)) {
				end = "永久";
			}
			mExpireTime.setText(getString(R.string.validit_time, start, end));
		}
		// The intro widget, the banner and the buy dialog all share the same bean instance.
		mGoodWidget.setData(mDetailBean);
		mBanner.setDataList(mDetailBean.getBanners());
		mDialog.setData(mDetailBean);
	}

	@Override
	public void onClick(View v) {
		// Nothing to buy until the detail has loaded.
		if (mDetailBean == null) {
			return;
		}
		// Any non-zero is_buyed_seckill counts as already exchanged and shows a toast instead of
		// the dialog.
		if (mDetailBean.is_buyed_seckill != 0) {
			Toast.makeText(this, "已兑换", Toast.LENGTH_SHORT).show();
		} else {
			// 判断有效期
			long now = System.currentTimeMillis();
			// Defaults leave a bound open if it cannot be parsed. Each bound is parsed on its own,
			// so an empty start still leaves the end in force.
			long start = 0;
			long end = Long.MAX_VALUE;
			try {
				start = Long.parseLong(mDetailBean.validityStart);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				end = Long.parseLong(mDetailBean.validityEnd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both comparisons are strict, and the bounds are treated as epoch milliseconds. With
			// start 1000 and end 2000, a now of 2000 or of 1000 is rejected.
			if (now > start && now < end) {
				mDialog.show();
			} else {
				Toast.makeText(this, "不在有效期内！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Matches bean.products to the raw "data.products" array by position. For each product it
	 * stores one string per entry of bean.properties, read from that product's JSON object by the
	 * property key, with optString giving "" for a missing key. With property keys color and size,
	 * a product whose JSON has color "red" and size "L" gets ["red", "L"]. Any exception, such as
	 * the JSON array having fewer entries than bean.products, ends the loop: products already
	 * handled keep their new lists and later ones keep what Gson gave them.
	 */
	public void processData(ProductDetailBean bean, String json) {
		try {
			JSONArray ja = new JSONObject(json).optJSONObject("data").optJSONArray("products");
			int index = 0;
			for (ProductPropertyBean ppb : bean.products) {
				// 产品属性
				ppb.specifics = new ArrayList<String>();
				JSONObject job = ja.getJSONObject(index);
				for (PropertyBean pb : bean.properties) {
					ppb.specifics.add(job.optString(pb.key));
				}
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes this screen, whatever the request code.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

}
