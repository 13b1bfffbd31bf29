/*
 * Builds a vertical stack of heading and body text views from a ProductDetailBean, with one pair
 * for each non-empty description field, in a fixed order.
 */
package com.tallevex.ui.shoppage;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.http.bean.ProductDetailBean;
import com.tallevex.util.DensityUtil;

/**
 * The product's description texts, each under its own heading. Empty fields are left out.
 */
public class GoodIntroWidget extends LinearLayout {

    public GoodIntroWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the sections from the bean, replacing those of an earlier call.
     */
    public void setData(ProductDetailBean bean) {
        // Clearing first keeps repeated setData calls from stacking old sections under the new
        // ones.
        removeAllViews();
        addSection("商品描述", bean.descp);
        addSection("商品说明", bean.productExplain);
        addSection("商品介绍", bean.introduce);
        addSection("使用规则", bean.useRule);
        addSection("使用流程", bean.useFlow);
        addSection("商品详情", bean.detailInfo);
    }

    private void addSection(String title, String content) {
        // Null and empty text both skip the section, so neither heading nor body is added; for
        // example, a bean with only useRule set shows a single heading.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 10dp converted to pixels, shared by heading and body.
        int padding = DensityUtil.dip2px(getContext(), 10);

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        // The heading has no bottom padding and the body has only half padding on top, so each
        // heading sits 5dp above its text while consecutive sections are 20dp apart.
        titleView.setPadding(padding, padding, padding, 0);
        addView(titleView);

        TextView contentView = new TextView(getContext());
        contentView.setText(content);
        contentView.setTextSize(14);
        contentView.setTextColor(getResources().getColor(R.color.text_black));
        contentView.setPadding(padding, padding / 2, padding, padding);
        addView(contentView);
    }
}
