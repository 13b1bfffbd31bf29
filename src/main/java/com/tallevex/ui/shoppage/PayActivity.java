/*
 * Pays for one order, whose number, price text and score cost arrive as intent extras. Tapping the
 * WeChat or Alipay button records mPayType and asks the server to start payment. The "exp" string
 * from the reply goes to the matching SDK wrapper, which reports back through callback. A success
 * reported by the SDK is then checked with the server by checkPayResult. Every outcome ends in
 * showResultLayout, whose overlay's right button either opens ExchangeActivity or hides the
 * overlay so the user can try again.
 */
package com.tallevex.ui.shoppage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.PayApi;
import com.tallevex.manager.LoginManager;
import com.tallevex.pay.AliPayAPI;
import com.tallevex.pay.BasePayAPI;
import com.tallevex.pay.PayApiResult;
import com.tallevex.pay.PayCallbackListener;
import com.tallevex.pay.WXPayAPI;
import com.tallevex.ui.BaseActivity;
import com.tallevex.ui.mypage.ExchangeActivity;
import com.tallevex.util.MainThreadHandlerUtil;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener, PayCallbackListener {

	/**
	 * Outcome last shown in the overlay; it decides what the right button does.
	 */
	private boolean isSuccess;
	private TextView mPayResult;
	private View mPayResultView;
	private ImageView mPayResultImage;
	private TextView mPayResultPrice;
	private TextView mPayResultBtnRight;
	private TextView mPayTotal;
	private String orderNo;
	/**
	 * Score cost of the order, 0 if the extra is missing; it is taken off the cached user's points
	 * when success is shown.
	 */
	private int scores;
	private static final int TYPE_WEIXIN = 1;
	private static final int TYPE_ALI = 2;
	/**
	 * Set on each payment click before the start request, so checkPayResult queries the same
	 * channel the user chose.
	 */
	private int mPayType;
	private int mRetryTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setTitle(R.string.pay_title);
		findViewById(R.id.btn_weixin).setOnClickListener(this);
		findViewById(R.id.btn_zhifubao).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		mPayResultView = findViewById(R.id.pay_result_layout);
		mPayResult = (TextView) findViewById(R.id.ret_txt);
		mPayResultImage = (ImageView) findViewById(R.id.ret_img);
		mPayResultPrice = (TextView) findViewById(R.id.pay_price_txt);
		mPayResultBtnRight = (TextView) findViewById(R.id.btn_right);
		mPayTotal = (TextView) findViewById(R.id.pay_price);
		// The price extra is shown as given in the total, and through the pay_price format in the
		// overlay.
		String price = getIntent().getStringExtra("price");
		mPayTotal.setText(price);
		mPayResultPrice.setText(getString(R.string.pay_price, price));
		orderNo = getIntent().getStringExtra("orderno");
		scores = getIntent().getIntExtra("scores", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zhifubao:
			mPayType = TYPE_ALI;
			showDialog();
			PayApi.aliPayStart(this, orderNo, new ResponseHandler() {

				@Override
				public void onSuccess(String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							// Reads "exp" inside the "data" object as the SDK order string. A
							// missing "data" object leaves job null, and the resulting exception
							// is caught and shown as failure.
							JSONObject job = new JSONObject(data).optJSONObject("data");
							String orderInfo = job.optString("exp");
							BasePayAPI msp = new AliPayAPI();
							msp.setCallBackListener(PayActivity.this);
							msp.doPay(orderInfo, PayActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							showResultLayout(false);
						}
					}
				}

				@Override
				public void onFailure(int responseCode, String errorMsg) {
					// The server's "订单已支付" (order already paid) message is shown as success; any
					// other error only toasts and leaves the screen as it was.
					if (errorMsg.equals("订单已支付")) {
						showResultLayout(true);
					} else {
						Toast.makeText(PayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFinish() {
					hideDialog();
				}
			});
			break;
		case R.id.btn_weixin:
			// Follows the same flow as the Alipay branch above, using the WeChat start request and
			// WXPayAPI.
			mPayType = TYPE_WEIXIN;
			showDialog();
			PayApi.wxPayStart(this, orderNo, new ResponseHandler() {

				@Override
				public void onSuccess(String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject job = new JSONObject(data).optJSONObject("data");
							String orderInfo = job.optString("exp");
							BasePayAPI msp = new WXPayAPI();
							msp.setCallBackListener(PayActivity.this);
							msp.doPay(orderInfo, PayActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
							showResultLayout(false);
						}
					}
				}

				@Override
				public void onFailure(int responseCode, String errorMsg) {
					if (errorMsg.equals("订单已支付")) {
						showResultLayout(true);
					} else {
						Toast.makeText(PayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFinish() {
					hideDialog();
				}
			});
			break;
		case R.id.btn_left:
			// Returns RESULT_OK to whatever started this screen, then closes it.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_right:
			// After success the button opens ExchangeActivity; after failure it hides the overlay
			// so another payment method can be chosen.
			if (isSuccess) {
				// 我的兑换
				startActivity(new Intent(this, ExchangeActivity.class));
			} else {
				mPayResultView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void showResultLayout(boolean isSuccess) {
		this.isSuccess = isSuccess;
		if (isSuccess) {
			mPayResultImage.setImageResource(R.drawable.icon_zhifu_chenggong);
			mPayResult.setText(R.string.pay_success);
			mPayResultBtnRight.setText(R.string.check_exchange);
			// Each call with true subtracts scores from the cached user info. For example, 500
			// points and scores 200 leave 300.
			LoginManager.getInstance().getUserInfo().bonusPoint -= scores;
		} else {
			mPayResultImage.setImageResource(R.drawable.icon_zhifu_shibai);
			mPayResult.setText(R.string.pay_fail);
			mPayResultBtnRight.setText(R.string.continue_pay);
		}
		mPayResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void callback(PayApiResult ret) {
		// A resultCode of 0 from the SDK is not taken as final; the server query decides the
		// outcome.
		if (ret.resultCode == 0) {
			showDialog();
			mRetryTime = 0;
			checkPayResult();
		} else {
			showResultLayout(false);
		}
	}

	/**
	 * Queries the channel last chosen by click. order_status > 1 counts as paid. Otherwise it
	 * retries 1000 ms later, up to 3 retries (4 queries), then shows failure. A failed query shows
	 * failure at once. Each payment the SDK reports starts the retries afresh.
	 */
	private void checkPayResult() {
		if (mPayType == TYPE_WEIXIN) {
			PayApi.wxPayResultQuery(this, orderNo, new ResponseHandler() {

				@Override
				public void onSuccess(String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject job = new JSONObject(data).optJSONObject("data");
							int status = job.optInt("order_status");
							// Only order_status values above 1 count as paid; a missing field
							// reads as 0 through optInt.
							if (status > 1) {
								hideDialog();
								showResultLayout(true);
							} else {
								if (mRetryTime < 3) {
									mRetryTime++;
									// Runs again on the main thread after 1000 ms. The progress
									// dialog stays up between tries, because hideDialog is called
									// only when an outcome is shown.
									MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

										@Override
										public void run() {
											checkPayResult();
										}

									}, 1000);
								} else {
									hideDialog();
									showResultLayout(false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideDialog();
							showResultLayout(false);
						}
					}
				}

				@Override
				public void onFailure(int responseCode, String errorMsg) {
					hideDialog();
					showResultLayout(false);
				}
			});
		} else {
			// This branch handles TYPE_ALI and any other mPayType that is not TYPE_WEIXIN, with
			// the same status and retry logic as the WeChat branch.
			PayApi.aliPayResultQuery(this, orderNo, new ResponseHandler() {

				@Override
				public void onSuccess(String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject job = new JSONObject(data).optJSONObject("data");
							int status = job.optInt("order_status");
							if (status > 1) {
								hideDialog();
								showResultLayout(true);
							} else {
								if (mRetryTime < 3) {
									mRetryTime++;
									MainThreadHandlerUtil.getMainThreadHandler().postDelayed(new Runnable() {

										@Override
										public void run() {
											checkPayResult();
										}

									}, 1000);
								} else {
									hideDialog();
									showResultLayout(false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideDialog();
							showResultLayout(false);
						}
					}
				}

				@Override
				public void onFailure(int responseCode, String errorMsg) {
					hideDialog();
					showResultLayout(false);
				}
			});
		}
	}
}
