/*
 * Builds the registration form from a layout and validates the phone, SMS code and agreement box.
 * It calls the user API for two actions: requesting an SMS code and submitting the registration.
 * The code button is disabled while a request is pending. After a successful request it runs a
 * once-per-second countdown posted to a main-thread handler. A successful registration hands the
 * returned data to the login manager.
 */
package com.tallevex.ui.logregpage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterBean;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.WebViewActivity;

public class RegisterWidget extends LinearLayout implements View.OnClickListener {

	/**
	 * Bound to the main looper, so the countdown runnable and its label changes always run on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private EditText mEditMobile;
	private EditText mEditPwd;
	private EditText mEditCode;
	private EditText mEditInviteCode;

	private TextView mGetCode;

	private CheckBox mCbxAgree;

	public RegisterWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.register_layout, this);
		mEditMobile = (EditText) findViewById(R.id.edit_mobile);
		mEditPwd = (EditText) findViewById(R.id.edit_password);
		mEditCode = (EditText) findViewById(R.id.edit_code);
		mEditInviteCode = (EditText) findViewById(R.id.edit_invite_code);

		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.protocal).setOnClickListener(this);
		mGetCode = (TextView) findViewById(R.id.txt_get_code);
		mGetCode.setOnClickListener(this);

		mCbxAgree = (CheckBox) findViewById(R.id.cbx_agree);
	}

	public RegisterWidget(Context context) {
		this(context, null);
	}

	/**
	 * Seconds left in the code countdown. Every run of the countdown shares it, and it is put back
	 * to 60 when the countdown ends.
	 */
	private int mCountNum = 60;
	/**
	 * Each run shows the label with the current count and reposts itself one second later. The
	 * first run shows (60), so the button comes back after about 61 seconds, when the count
	 * reaches 0 and the plain label returns.
	 */
	private Runnable mCountDownRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCountNum == 0) {
				mGetCode.setText(R.string.get_code);
				mGetCode.setEnabled(true);
				mCountNum = 60;
			} else {
				mGetCode.setText(getContext().getString(R.string.get_code) + "("
						+ mCountNum + ")");
				mCountNum--;
				mHandler.postDelayed(mCountDownRunnable, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read on every click, though only the code and register branches use it.
		String phone = mEditMobile.getText().toString();
		switch (v.getId()) {
		case R.id.protocal:
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra("url", "file:///android_asset/privacy.html");
			intent.putExtra("title", "用户注册协议");
			getContext().startActivity(intent);
			break;
		case R.id.txt_get_code:
			// Only emptiness and length are checked: any 11-character text passes, digits or not.
			if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
				// Disabled before the request so repeated taps cannot send more codes. Only the
				// failure callback or the end of the countdown enables it again.
				mGetCode.setEnabled(false);
				UserApi.sendMsgOnRegister(getContext(), phone,
						new ResponseHandler() {
							@Override
							public void onSuccess(String data) {
								mHandler.post(mCountDownRunnable);
							}

							@Override
							public void onFailure(int responseCode,
									String errorMsg) {
								mGetCode.setEnabled(true);
								Toast.makeText(getContext(), errorMsg,
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(getContext(), R.string.phone_invalid,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_register: {
			// The agreement box is checked before any field, so an unchecked box stops
			// registration even when every field is empty.
			if (!mCbxAgree.isChecked()) {
				Toast.makeText(getContext(), "请阅读并同意《用户注册协议》", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String code = mEditCode.getText().toString();
			String pwd = mEditPwd.getText().toString();
			if (!TextUtils.isEmpty(phone) && phone.length() == 11) {

				// Checks run in the order phone, code, password, and only the first failing one is
				// reported.
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(getContext(), R.string.code_null,
							Toast.LENGTH_SHORT).show();
				} else if (!checkPassword(pwd)) {
					Toast.makeText(getContext(), R.string.invalid_password,
							Toast.LENGTH_SHORT).show();
				} else {
					RegisterBean rbean = new RegisterBean();
					rbean.mobile = phone;
					rbean.captcha = code;
					// The invite code is sent as typed, including an empty string.
					rbean.invitecode = mEditInviteCode.getText().toString();
					rbean.password = pwd;
					UserApi.register(getContext(), rbean, new ResponseHandler() {

						@Override
						public void onSuccess(String data) {
							Gson gson = new Gson();
							// A success callback can still carry no data. In that case the
							// response's exception text is shown instead of logging in.
							RegisterResponse ret = gson.fromJson(data,
									RegisterResponse.class);
							if (ret.data != null) {
								LoginManager.getInstance().onLogin(ret.data);
							} else {
								Toast.makeText(getContext(), ret.exception,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int responseCode, String errorMsg) {
							Toast.makeText(getContext(), errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				Toast.makeText(getContext(), R.string.phone_invalid,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

	private boolean checkPassword(String pwd) {
		return true;
	}
}
