/*
 * Login page view used by LoginActivity: it signs in with phone and password or through Weixin or
 * Weibo authorization from ShareSdk, and it opens ForgetPwdActivity. Social sign-in takes two
 * steps. A button click requests OAuth and records the provider in isWeibo. callback then reads
 * that flag and sends the returned credentials to the matching UserApi login. A progress dialog
 * covers that server call and is hidden in onFinish. Successful logins go to LoginManager;
 * specific failure codes open BindPhoneActivity.
 */
package com.tallevex.ui.logregpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.share.framework.BaseShareAPI;
import com.qihoo.share.framework.OauthInfo;
import com.qihoo.share.framework.OauthParam;
import com.qihoo.share.framework.ShareCallBackListener;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.share.framework.ShareSdk;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;

public class LoginWidget extends LinearLayout implements View.OnClickListener, ShareCallBackListener
{
    private EditText mEditMobile;
    private EditText mEditPwd;
    /**
     * Created on first use by showDialog and reused afterwards.
     */
    private ProgressDialog mDialog;
    /**
     * Set just before each OAuth request and read in callback, which has no other way here to tell
     * the providers apart. A second request made before the first returns overwrites it.
     */
    private boolean isWeibo = false;

    public LoginWidget(Context context)
    {
        this(context, null);
    }

    public LoginWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflates into this layout itself, so the views found below are children of this widget.
        LayoutInflater.from(getContext()).inflate(R.layout.login_layout, this);
        mEditMobile = (EditText) findViewById(R.id.edit_mobile);
        mEditPwd = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_weixin).setOnClickListener(this);
        findViewById(R.id.btn_weibo).setOnClickListener(this);
        findViewById(R.id.txt_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_login: {
                String phone = mEditMobile.getText().toString();
                String pwd = mEditPwd.getText().toString();
                // Same phone rule as the other screens: non-empty and exactly 11 characters.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    Toast.makeText(getContext(), R.string.phone_invalid, Toast.LENGTH_SHORT).show();
                }
                else {
                    if (!checkPassword(pwd)) {
                        Toast.makeText(getContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Success only reports the login to LoginManager; this view closes
                        // nothing, and the host activity reacts through its listener. No progress
                        // dialog is shown for this request.
                        UserApi.login(getContext(), phone, pwd, new ResponseHandler() {

                            @Override
                            public void onSuccess(String data) {
                                Gson gson = new Gson();
                                RegisterResponse ret = gson.fromJson(data, RegisterResponse.class);
                                if (ret.data != null) {
                                    LoginManager.getInstance().onLogin(ret.data);
                                }
                                else
                                    Toast.makeText(getContext(), ret.exception, Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onFailure(int responseCode, String errorMsg) {
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
            }
            case R.id.btn_weixin: {
                this.isWeibo = false;
                BaseShareAPI wxapi = ShareSdk.getShareAPI(ShareSdk.API_NAME.WXSession, getContext());
                wxapi.setCallBackListener(this);
                // The cast needs an Activity context; LoginActivity creates the widget with
                // itself. Weixin is asked with no parameters, and Weibo below with a new
                // OauthParam.
                wxapi.requestOauth(null, (Activity)getContext());
                break;
            }
            case R.id.txt_forget_pwd:
                getContext().startActivity(new Intent(getContext(), ForgetPwdActivity.class));
                break;
            case R.id.btn_weibo: {
                this.isWeibo = true;
                BaseShareAPI api = ShareSdk.getShareAPI(ShareSdk.API_NAME.Weibo, getContext());
                api.setCallBackListener(this);
                api.requestOauth(new OauthParam(), (Activity)getContext());
            }
        }
    }

    private boolean checkPassword(String pwd)
    {
        return true;
    }

    @Override
    public void callback(ShareResult shareResult)
    {
        // Only result code 0 is handled; any other result is ignored and no dialog is shown.
        switch (shareResult.resultCode) {
            case 0: // 授权
                final OauthInfo param = shareResult.oauthInfo;

                // Shown before the request and hidden by onFinish of either handler.
                showDialog();
                if (isWeibo) {
                    // Weibo login sends the access token and the user id from the authorization.
                    UserApi.sinaWeibologin(getContext(), param.accessTocken, param.uID, new ResponseHandler() {

                        @Override
                        public void onSuccess(String data) {
                            Gson gson = new Gson();
                            RegisterResponse ret = gson.fromJson(data, RegisterResponse.class);
                            if (ret.data != null)
                                LoginManager.getInstance().onLogin(ret.data);
                            else
                                Toast.makeText(getContext(), ret.exception, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int responseCode, String errorMsg) {
                            // Only this response code opens BindPhoneActivity with the Weibo token
                            // and uid. Any other failure shows the server's message.
                            if (responseCode == 708) {
                                Intent intent = new Intent(getContext(), BindPhoneActivity.class);
                                intent.putExtra("token", param.accessTocken);
                                intent.putExtra("openid", param.uID);
                                // 1 -- weixin 2 -- weibo
                                intent.putExtra("from", BindPhoneActivity.TYPE_WEIBO);
                                getContext().startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish() {
                            hideDialog();
                        }
                    });
                }
                else {
                    // Weixin login sends the authorization code and an empty second argument.
                    UserApi.weixinLogin(getContext(), param.accessCode, "", new ResponseHandler() {

                        @Override
                        public void onSuccess(String data) {
                            Gson gson = new Gson();
                            RegisterResponse ret = gson.fromJson(data, RegisterResponse.class);
                            if (ret.data != null)
                                LoginManager.getInstance().onLogin(ret.data);
                            else
                                Toast.makeText(getContext(), ret.exception, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int responseCode, String errorMsg) {
                            // Only this response code opens BindPhoneActivity for Weixin. Any
                            // other failure shows the server's message.
                            if (responseCode == 711) {
                                Intent intent = new Intent(getContext(), BindPhoneActivity.class);
                                intent.putExtra("token", errorMsg);
                                intent.putExtra("openid", errorMsg);
                                // 1 -- weixin 2 -- weibo
                                intent.putExtra("from", BindPhoneActivity.TYPE_WEIXIN);
                                getContext().startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish() {
                            hideDialog();
                        }
                    });
                }
                break;
        }
    }

    protected void showDialog() {
        // Built once as indeterminate and not cancelable, so the user waits until onFinish hides
        // it.
        if (mDialog == null) {
            mDialog = new ProgressDialog(getContext());
            mDialog.setMessage("加载中...");
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
        }

        mDialog.show();
    }

    protected void hideDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
}
