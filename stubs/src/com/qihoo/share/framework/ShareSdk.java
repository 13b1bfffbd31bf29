// Stand-in for the share/sign-in SDK (WeChat, Weibo): hands out the API for a target.
package com.qihoo.share.framework;

import android.content.Context;

public class ShareSdk {

    public enum API_NAME {
        WXSession, WXTimeLine, Weibo
    }

    private ShareSdk() {
    }

    public static BaseShareAPI getShareAPI(API_NAME name, Context context) {
        return new BaseShareAPI(name, context);
    }
}
