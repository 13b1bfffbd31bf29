package com.tallevex.wxapi;

import com.qihoo.share.weixin.WXBaseActivity;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends WXBaseActivity {
}
