/*
 * Shows the user's invite code and lets them share an invite link through one of three share
 * targets, requesting bonus points when a share succeeds. onCreate requests the invite code, shows
 * it and builds the shared ShareParam from the invite URL. setParam stores that param and starts
 * an image load that may fill in its image bytes later. Until the param exists, clicks only show a
 * toast. After that, a click maps the tapped button to a share API, and doShare fills any
 * still-missing image bytes with the launcher icon before handing off. The share result comes back
 * through mListener.
 */
package com.tallevex.ui.mypage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.share.framework.BaseShareAPI;
import com.qihoo.share.framework.ShareCallBackListener;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.share.framework.ShareSdk;
import com.qihoo.share.util.ShareUtil;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.InviteCodeResponse;
import com.tallevex.ui.BaseActivity;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCode;
    private TextView mRules;

    private String mShareUrl;
    /**
     * Null until the invite-code request succeeds; onClick checks it before any share, and both
     * the image listener and doShare write image bytes into it.
     */
    private ShareParam mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        setTitle(R.string.invite_friend);
        mCode = (TextView)findViewById(R.id.invite_code);
        mRules = (TextView)findViewById(R.id.rules);

        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_pengyouquan).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);

        UserApi.getInviteCode(this, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                InviteCodeResponse ret = gson.fromJson(data, InviteCodeResponse.class);
                mCode.setText(ret.data.inviteCode);
                // The share link is derived from the code, so it only exists after this reply; a
                // failed request leaves mParam null and each share button then only shows a toast.
                mShareUrl = UserApi.getInviteUrl(ret.data.inviteCode);
                setParam(buildParam(getString(R.string.share_title), mShareUrl, getString(R.string.share_msg), ""));
            }
            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(InviteActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Covers clicks made before the invite-code reply arrives or after that request failed.
        if(null == mParam) {
            Toast.makeText(this, "获取参数失败，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts at the session target so the variable is always assigned; an id not listed below
        // keeps it.
        ShareSdk.API_NAME name = ShareSdk.API_NAME.WXSession;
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
        }

        BaseShareAPI api = ShareSdk.getShareAPI(name, this);
        if (api.isSurpport()) {
            doShare(api);
        } else {
            Toast.makeText(this, R.string.share_not_support, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached after api.share; result code 0 counts as success and triggers the share bonus-point
     * request, while any other code shows the SDK's message.
     */
    private ShareCallBackListener mListener = new ShareCallBackListener() {

        @Override
        public void callback(ShareResult shareResult) {
            if (shareResult.resultCode == 0) {
                Toast.makeText(InviteActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                UserApi.plusBonusPoint(InviteActivity.this, 0, UserApi.POINT_TYPE_SHARE);
            } else
                Toast.makeText(InviteActivity.this, shareResult.resultMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void setParam(ShareParam p) {
        mParam = p;
        // mParam is assigned first because the completion callback writes into it; if the load
        // never completes, doShare later supplies the launcher icon instead.
        FinalBitmap.getInstance().loadImage(mParam.getImageUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The same bitmap is converted twice, differing only in the last flag, to give
                // both the full image bytes and the thumbnail bytes.
                mParam.setImageData(ShareUtil.bmpToByteArray(bitmap, false, false));
                mParam.setThumbData(ShareUtil.bmpToByteArray(bitmap, false, true));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private ShareParam buildParam(String title, String webUrl, String description, String imgUrl) {
        ShareParam param = new ShareParam();
        param.setMessageType(2);
        param.setTitle(title);
        param.setWebUrl(webUrl);
        param.setDescription(description);
        param.setImageUrl(imgUrl);
        return param;
    }

    private void doShare(BaseShareAPI api) {
        // Each byte array is checked on its own, so a completed image load keeps its bytes and
        // only the gaps take the launcher icon.
        if (mParam.getThumbData() == null) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            mParam.setThumbData(ShareUtil.bmpToByteArray(b, true, true));
        }
        if (mParam.getImageData() == null) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            mParam.setImageData(ShareUtil.bmpToByteArray(b, true, false));
        }

        // The listener is attached before share so the result callback is in place when the share
        // call runs.
        api.setCallBackListener(mListener);
        api.share(mParam, InviteActivity.this);
    }
}
