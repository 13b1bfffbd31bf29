/*
 * Converts dp to pixels by the display density, adding 0.5 before truncating, so 3dp at density
 * 1.5 gives 5px.
 */
package com.tallevex.util;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DensityUtil {

    /**
     * dp转为px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
