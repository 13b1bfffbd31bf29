/*
 * Splash-screen view that adds no behaviour of its own: each of its three constructors passes the
 * context, attributes and default style straight to BannerView.
 */
package com.tallevex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 启动图自定义View
 * 
 *
 */
public class SplashViews extends BannerView {

    public SplashViews(Context p_context) {
        super(p_context);
    }

    public SplashViews(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }

    public SplashViews(Context p_context, AttributeSet p_attrs, int p_defStyle) {
        super(p_context, p_attrs, p_defStyle);
    }

}
