// Stand-in for the share/sign-in SDK (WeChat, Weibo): a result; resultCode 0 is success.
package com.qihoo.share.framework;

public class ShareResult {

    public int resultCode;
    public String resultMsg;
    /** The account, after a sign-in. */
    public OauthInfo oauthInfo;
}
