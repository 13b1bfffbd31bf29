/*
 * Produces a darkened, blurred copy of a bitmap as a BitmapDrawable. The pixels are read into an
 * array, run through alternating row and column passes of a sliding-window box blur, scaled toward
 * black, and written back into the copy. The input bitmap is left unchanged.
 */
package com.tallevex.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 图片模糊
 * <br/>
 * 水平、垂直各做两遍盒式模糊（近似高斯模糊），再叠加一层半透明黑色，用作头像背景。
 */
public class FastBlur {

    /** 黑色遮罩的不透明度，0~1 */
    private static final float MASK_ALPHA = 0.4f;

    /** 盒式模糊的遍数 */
    private static final int PASSES = 2;

    /**
     * 模糊图片并加黑色遮罩
     * @param sentBitmap 原图，不修改，处理的是它的副本
     * @param radius 模糊半径，px
     * @param canReuseInBitmap 应用总传false
     * @return 处理后的图片
     */
    @SuppressWarnings("deprecation")
    public static BitmapDrawable doBlurWithBlackMask(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The copy must be mutable so that setPixels can write back into it, and ARGB_8888 lets
        // each pixel unpack as 8-bit A, R, G and B.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int[] tmp = new int[w * h];
        for (int i = 0; i < PASSES; i++) {
            // 先按行模糊到tmp，再按列模糊回pix
            boxBlur(pix, tmp, w, h, radius, 1, w);
            // The column pass reuses boxBlur by swapping len and lines and the two strides: each
            // column has h pixels spaced w apart, and the columns start 1 apart.
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }

        // 黑色遮罩：各颜色分量乘以(1 - MASK_ALPHA)
        float keep = 1 - MASK_ALPHA;
        for (int i = 0; i < pix.length; i++) {
            int c = pix[i];
            int a = c >>> 24;
            // Each colour channel is multiplied by 0.6 and truncated, so red 200 becomes 120;
            // alpha is kept as it is.
            int r = (int) (((c >> 16) & 0xff) * keep);
            int g = (int) (((c >> 8) & 0xff) * keep);
            int b = (int) ((c & 0xff) * keep);
            pix[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return new BitmapDrawable(bitmap);
    }

    /**
     * 一维盒式模糊（滑动窗口求平均，边缘取边界像素）
     * @param in 输入像素
     * @param out 输出像素
     * @param len 每条线的像素数
     * @param lines 线的条数
     * @param radius 半径
     * @param step 线内相邻像素的下标间隔
     * @param lineStep 相邻两条线起点的下标间隔
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The first window repeats the edge pixel through clamp: with radius 2, pixel 0
            // averages in[0] three times plus in[1] and in[2], divided by 5.
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, len) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // 窗口右移一格：加入右端新像素，移出左端旧像素
                int add = in[start + clamp(i + radius + 1, len) * step];
                int remove = in[start + clamp(i - radius, len) * step];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sb += (add & 0xff) - ((remove & 0xff));
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
