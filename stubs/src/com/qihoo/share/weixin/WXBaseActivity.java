// Stand-in for the share/sign-in SDK (WeChat): the activity WeChat answers to; no WeChat answers here, so it closes at once.
package com.qihoo.share.weixin;

import android.app.Activity;
import android.os.Bundle;

public class WXBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
