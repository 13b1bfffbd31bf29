// Stand-in for the share/sign-in SDK (WeChat, Weibo): the signed-in account.
package com.qihoo.share.framework;

public class OauthInfo {

    public String accessTocken;
    public String uID;
    public String accessCode;
}
