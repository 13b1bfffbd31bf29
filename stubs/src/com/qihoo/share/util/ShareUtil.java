// Stand-in for the share/sign-in SDK (WeChat, Weibo): encodes a bitmap for sharing.
package com.qihoo.share.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

    /** Longest side of a thumb, in pixels. */
    private static final int THUMB_SIZE = 150;

    private ShareUtil() {
    }

    /**
     * The bitmap as PNG bytes, or, for a thumb, scaled to fit THUMB_SIZE and as JPEG bytes.
     * needRecycle recycles the given bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, boolean isThumb) {
        Bitmap src = bmp;
        if (isThumb) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
            src = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (isThumb) {
            src.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } else {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (src != bmp) {
            src.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
