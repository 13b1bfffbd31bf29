package com.tallevex.ui.mypage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tallevex.R;

/**
 * 修改头像弹窗: take a photo, pick one from the gallery, or cancel. The caller handles the clicks.
 **/
public class SetHeadImgDialog extends Dialog {

    public SetHeadImgDialog(Context context) {
        super(context, R.style.Dialog_No_Board);
        setContentView(R.layout.dialog_head_img);
        // The dialog spans the screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The listener gets the clicks of btn_takephoto, btn_pickphoto and btn_cancel.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_takephoto).setOnClickListener(listener);
        findViewById(R.id.btn_pickphoto).setOnClickListener(listener);
        findViewById(R.id.btn_cancel).setOnClickListener(listener);
    }
}
