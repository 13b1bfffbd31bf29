/*
 * A full-width dialog at the bottom of the screen offers three share targets and a cancel button.
 * The caller sets the ShareParam and the callback listener. A tap on a target closes the dialog
 * and asks the share SDK for that target's API, bound to the activity. The share goes through that
 * API when it reports support; otherwise a short toast appears. Cancel, or any other id, only
 * closes the dialog.
 */
package com.tallevex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo.share.framework.BaseShareAPI;
import com.qihoo.share.framework.ShareCallBackListener;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareSdk;
import com.tallevex.R;

/**
 * Bottom sheet offering WeChat friends, Moments and Weibo. A tap shares the current ShareParam
 * through that target, and the result goes to the listener; the dialog closes either way.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept apart from getContext(): this activity is what the share SDK and the toast receive.
     */
    private Activity mActivity;

    private ShareParam mParam;

    private ShareCallBackListener mListener;

    public ShareDialog(Activity activity) {
        super(activity, R.style.Dialog_No_Board);
        mActivity = activity;

        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.PopupAnimation);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is widened to the full screen width in pixels, so the sheet spans edge to
        // edge.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_pengyouquan).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setParam(ShareParam param) {
        mParam = param;
    }

    public void setShareCallBackListener(ShareCallBackListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        ShareSdk.API_NAME name;
        switch (v.getId()) {
            case R.id.share_weixin:
                name = ShareSdk.API_NAME.WXSession;
                break;
            case R.id.share_pengyouquan:
                name = ShareSdk.API_NAME.WXTimeLine;
                break;
            case R.id.share_weibo:
                name = ShareSdk.API_NAME.Weibo;
                break;
            default:
                dismiss();
                return;
        }
        // Dismissed before sharing, so the dialog is gone however the share turns out.
        dismiss();

        BaseShareAPI api = ShareSdk.getShareAPI(name, mActivity);
        if (api.isSurpport()) {
            // The listener and param are read at tap time, so setters called after show still take
            // effect.
            api.setCallBackListener(mListener);
            api.share(mParam, mActivity);
        } else {
            Toast.makeText(mActivity, R.string.share_not_support, Toast.LENGTH_SHORT).show();
        }
    }
}
