/*
 * A full-width dialog whose three buttons all report to its own onClick, which passes the man or
 * woman label to the registered OnSexSelectListener, or dismisses on cancel.
 */
package com.tallevex.ui.mypage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tallevex.R;
import com.tallevex.http.bean.UserInfoBean;

/**
 * 选择性别弹窗: reports the chosen label, the man string or "女". Cancel only closes it.
 **/
public class SetSexDialog extends Dialog implements View.OnClickListener {

    private OnSexSelectListener mListener;

    public interface OnSexSelectListener {
        void onSexSelected(String sex);
    }

    public SetSexDialog(Context context) {
        super(context, R.style.Dialog_No_Board);
        setContentView(R.layout.dialog_sex);
        // The dialog spans the screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(layoutParams);
        findViewById(R.id.sex_man).setOnClickListener(this);
        findViewById(R.id.sex_woman).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setSexSelectListener(OnSexSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Choosing a sex does not dismiss the dialog here, and when no listener is set the click
        // is ignored.
        switch (v.getId()) {
            case R.id.sex_man:
                if (mListener != null) {
                    // The man label is read from the string resources of the dialog's context; the
                    // woman label is the fixed UserInfoBean.WOMAN constant.
                    mListener.onSexSelected(getContext().getString(R.string.man));
                }
                break;
            case R.id.sex_woman:
                if (mListener != null) {
                    mListener.onSexSelected(UserInfoBean.WOMAN);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
