/*
 * Binds a phone number to a Weixin or Weibo login by reusing the phone, password and code form of
 * ForgetPwdActivity. The token, openid and source type arrive as Intent extras from LoginWidget.
 * doCommit copies them into a RegisterBean alongside the form values and sends it through
 * UserApi.register. The parent's onClick still drives the flow by calling the overridden
 * checkValid, getCode and doCommit. The replaced code handler reuses the parent's countdown
 * runnable.
 */
package com.tallevex.ui.logregpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterBean;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.WebViewActivity;

public class BindPhoneActivity extends ForgetPwdActivity {
    /**
     * Values of the "from" extra; LoginWidget sends one of them, and doCommit treats any value
     * other than TYPE_WEIXIN as Weibo.
     */
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_WEIBO = 2;
    private String mToken;
    private String mOpenId;
    private int mType;

    private View mCodeLayout;

    private EditText mEditInviteCode;
    private CheckBox mCbxAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定手机");
        // These extras are read after super.onCreate has inflated the parent's layout, so the
        // views used below already exist. A missing "from" extra defaults to Weixin.
        mToken = getIntent().getStringExtra("token");
        mOpenId = getIntent().getStringExtra("openid");
        mType = getIntent().getIntExtra("from", TYPE_WEIXIN);

        mCodeLayout = findViewById(R.id.code_layout);

        // Replaces the handler set by the parent's field initializer. getCode reads the field at
        // click time, so this version is the one used. Success starts the same 60-step countdown
        // as the parent.
        mGetCodeHandler = new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                mHandler.post(mCountDownRunnable);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                // On failure the code row is hidden and the button comes back. The message says the
                // number is already registered and can be bound without a code.
                Toast.makeText(BindPhoneActivity.this, "已注册，可以直接绑定，不需要验证码", Toast.LENGTH_SHORT).show();
                mGetCode.setEnabled(true);
                mCodeLayout.setVisibility(View.GONE);
            }
        };

        // The invite row of the shared layout is made visible only on this screen.
        findViewById(R.id.invite_layout).setVisibility(View.VISIBLE);
        mEditInviteCode = (EditText) findViewById(R.id.edit_invite_code);
        mCbxAgree = (CheckBox) findViewById(R.id.cbx_agree);

        findViewById(R.id.protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindPhoneActivity.this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy.html");
                intent.putExtra("title", "用户注册协议");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void doCommit(String phone, String pwd, String code) {
        // Agreement is checked here rather than in checkValid, so an unticked box stops the
        // request after the form checks pass, before any network call.
        if (!mCbxAgree.isChecked()) {
            Toast.makeText(this, "请阅读并同意《用户注册协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        RegisterBean rbean = new RegisterBean();
        rbean.mobile = phone;
        rbean.captcha = code;
        rbean.password = pwd;
        // An empty invite field is sent as an empty string, not null.
        rbean.invitecode = mEditInviteCode.getText().toString();

        // 1 -- weixin 2 -- weibo
        if (mType == TYPE_WEIXIN) {
            rbean.winxinToken = mToken;
            rbean.openId = mOpenId;
        } else {
            rbean.winboToken = mToken;
            rbean.weibo = mOpenId;
        }

        // On success the returned user data goes to LoginManager and this screen closes. A
        // response without data shows its exception text and keeps the form open for another try.
        UserApi.register(this, rbean, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                RegisterResponse ret = gson.fromJson(data, RegisterResponse.class);
                if (ret.data != null) {
                    LoginManager.getInstance().onLogin(ret.data);
                    finish();
                }
                else
                    Toast.makeText(BindPhoneActivity.this, ret.exception, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(BindPhoneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void getCode(String phone) {
        UserApi.sendMsgOnRegister(this, phone, mGetCodeHandler);
    }

    @Override
    protected boolean checkValid(String phone, String code, String pwd) {
        boolean valid = false;
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(this, R.string.phone_invalid, Toast.LENGTH_SHORT).show();
        }
        else {
            if (!checkPassword(pwd)) {
                Toast.makeText(this, R.string.invalid_password, Toast.LENGTH_SHORT).show();
            }
            else {
                valid = true;
            }
        }
        return valid;
    }
}
