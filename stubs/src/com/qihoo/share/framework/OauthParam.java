// Stand-in for the share/sign-in SDK (WeChat, Weibo): sign-in options (the app sets none).
package com.qihoo.share.framework;

public class OauthParam {
}
