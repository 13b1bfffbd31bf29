package com.tallevex.ui;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallevex.R;

/**
 * Screen with a title bar above its content: back, title and an optional right button. Also
 * offers a loading dialog for requests.
 */
public class BaseActivity extends AppCompatActivity {

    private TextView mTitleView;
    private CompoundButton mRightButton;
    private TitleBarRightButtonCallback mCallback;
    private ProgressDialog mDialog;

    /**
     * Receives the right button's clicks and its checked-state changes.
     */
    public interface TitleBarRightButtonCallback {
        void onRightButtonClick(View view);

        void onRightButtonStatusChange(CompoundButton view, boolean isChecking);
    }

    /**
     * Puts the layout below the title bar. A title set before this call is shown once the bar
     * exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_title_bar);
        ViewGroup content = (ViewGroup) findViewById(R.id.title_bar_content);
        getLayoutInflater().inflate(layoutResID, content, true);

        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText(getTitle());

        mRightButton = (CompoundButton) findViewById(R.id.title_bar_right);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightButtonClick(v);
                }
            }
        });
        mRightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null) {
                    mCallback.onRightButtonStatusChange(buttonView, isChecked);
                }
            }
        });
    }

    /**
     * Both setTitle forms end here, so the bar follows every title change.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * The title bar's back button. Finishes the screen unless a subclass decides otherwise.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * Shows the right button, which stays hidden until it has a title.
     */
    public void setRightButtonTitle(int resId) {
        mRightButton.setText(resId);
        mRightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonEnabled(boolean enabled) {
        mRightButton.setEnabled(enabled);
    }

    public void setCallback(TitleBarRightButtonCallback callback) {
        mCallback = callback;
    }

    /**
     * Created once on first use and reused, so it can be shown again after hideDialog. It is not
     * cancelable; the request's onFinish hides it.
     */
    protected void showDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage("加载中...");
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
        }

        mDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    protected void hideDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
}
