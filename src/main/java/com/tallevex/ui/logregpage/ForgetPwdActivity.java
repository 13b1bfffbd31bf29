/*
 * Resets a password by phone: the user asks for an SMS code, then submits the phone, the new
 * password and the code. onClick routes the two buttons. The code request is gated on an
 * 11-character phone and the commit on checkValid, and these lead to getCode or doCommit. Those
 * three methods are protected hooks that BindPhoneActivity overrides to reuse the screen. The code
 * button stays disabled while a request is pending and, after success, through a countdown driven
 * by mHandler; onDestroy cancels any pending tick.
 */
package com.tallevex.ui.logregpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.BaseActivity;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener
{
    private EditText mEditMobile;
    private EditText mEditPwd;
    private EditText mEditCode;
    protected TextView mGetCode;
    /**
     * Bound to the main looper, so countdown ticks update views on the UI thread whatever thread
     * posts them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Count still to show; it is reset to 60 when the countdown ends, so the next request starts a
     * full count.
     */
    private int mCountNum = 60;
    /**
     * Each run shows the current count and reschedules itself one second later. Trace: the first
     * run shows (60) and leaves 59; the 60th shows (1) and leaves 0. The 61st, about a minute
     * after the start, restores the plain label and enables the button.
     */
    protected Runnable mCountDownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mCountNum == 0) {
                mGetCode.setText(R.string.get_code);
                mGetCode.setEnabled(true);
                mCountNum = 60;
            }
            else {
                mGetCode.setText(getString(R.string.get_code) + "(" + mCountNum + ")");
                mCountNum--;
                mHandler.postDelayed(mCountDownRunnable, 1000);
            }
        }
    };

    /**
     * Success only starts the countdown, which re-enables the button when it ends. Failure
     * re-enables it at once so the user can retry.
     */
    protected ResponseHandler mGetCodeHandler = new ResponseHandler()
    {
        @Override
        public void onSuccess(String data)
        {
            mHandler.post(mCountDownRunnable);
        }

        @Override
        public void onFailure(int responseCode, String errorMsg)
        {
            Toast.makeText(ForgetPwdActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            mGetCode.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setTitle(R.string.get_pwd);
        mEditMobile = (EditText) findViewById(R.id.edit_mobile);
        mEditPwd = (EditText) findViewById(R.id.edit_password);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        // This activity handles both clicks; onClick tells them apart by view id.
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mGetCode = (TextView) findViewById(R.id.txt_get_code);
        mGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Read once for both buttons, since each needs the phone number.
        String phone = mEditMobile.getText().toString();
        switch (v.getId()) {
            case R.id.btn_commit: {
                String code = mEditCode.getText().toString();
                String pwd = mEditPwd.getText().toString();

                if (checkValid(phone, code, pwd)) {
                    doCommit(phone, pwd, code);
                }
                break;
            }
            case R.id.txt_get_code: {
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    Toast.makeText(this, R.string.phone_invalid, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Disabled before the request so repeated taps cannot send several codes; the
                    // response handler decides when the button comes back.
                    mGetCode.setEnabled(false);
                    getCode(phone);
                }
                break;
            }
        }
    }

    /**
     * Checks stop at the first problem and show one toast for it. The phone must be non-empty and
     * exactly 11 characters, then the code must be non-empty, then the password must pass
     * checkPassword.
     */
    protected boolean checkValid(String phone, String code, String pwd) {
        boolean valid = false;
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(this, R.string.phone_invalid, Toast.LENGTH_SHORT).show();
        }
        else {
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, R.string.code_null, Toast.LENGTH_SHORT).show();
            }
            else {
                if (!checkPassword(pwd)) {
                    Toast.makeText(this, R.string.invalid_password, Toast.LENGTH_SHORT).show();
                }
                else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Hook for password rules, called by checkValid here and by the BindPhoneActivity override.
     */
    protected boolean checkPassword(String pwd) {
        return true;
    }

    /**
     * A successful reset logs the user in with the returned data and closes this screen. A body
     * without data shows its exception text instead.
     */
    protected void doCommit(String phone, String pwd,String code) {
        UserApi.resetPassword(this, phone, pwd,code, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                RegisterResponse ret = gson.fromJson(data, RegisterResponse.class);
                if (ret.data != null) {
                    LoginManager.getInstance().onLogin(ret.data);
                    finish();
                } else
                    Toast.makeText(ForgetPwdActivity.this, ret.exception, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(ForgetPwdActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void getCode(String phone) {
        UserApi.sendMsgOnFindpwd(this, phone, mGetCodeHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling countdown so it no longer touches the views of a destroyed
        // screen.
        mHandler.removeCallbacks(mCountDownRunnable);
    }
}
