// Stand-in for the share/sign-in SDK (WeChat, Weibo): receives the result of a sign-in or a share.
package com.qihoo.share.framework;

public interface ShareCallBackListener {
    void callback(ShareResult shareResult);
}
