/*
 * Receives WeChat callbacks; all handling comes from WXBaseActivity, and onCreate only delegates.
 */
package com.tallevex.wxapi;

import android.os.Bundle;

import com.qihoo.share.weixin.WXBaseActivity;

/**
 * 微信接口回调类，具体实现见父类
 */
public class WXEntryActivity extends WXBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
