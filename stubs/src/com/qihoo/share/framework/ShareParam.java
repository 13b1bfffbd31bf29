// Stand-in for the share/sign-in SDK (WeChat, Weibo): what to share.
package com.qihoo.share.framework;

/**
 * Keeps only the urls and image bytes; the message type, title and description setters store
 * nothing.
 */
public class ShareParam {

    private String mWebUrl;
    private String mImageUrl;
    private byte[] mImageData;
    private byte[] mThumbData;

    public void setMessageType(int messageType) {
    }

    public void setTitle(String title) {
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setDescription(String description) {
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageData(byte[] imageData) {
        mImageData = imageData;
    }

    public byte[] getImageData() {
        return mImageData;
    }

    public void setThumbData(byte[] thumbData) {
        mThumbData = thumbData;
    }

    public byte[] getThumbData() {
        return mThumbData;
    }
}
