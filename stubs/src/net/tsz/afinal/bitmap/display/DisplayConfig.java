// Stand-in for the afinal image loader (image loading over universal-image-loader): how loaded images are shown.
package net.tsz.afinal.bitmap.display;

import android.view.animation.Animation;

public class DisplayConfig {

    /** Largest decoded size in pixels. */
    public int bitmapWidth;
    public int bitmapHeight;
    /** 0 shows an image plainly, other types fade it in. */
    public int animationType;

    public void setBitmapWidth(int width) {
        bitmapWidth = width;
    }

    public void setBitmapHeight(int height) {
        bitmapHeight = height;
    }

    /** Only null is set: no animation. */
    public void setAnimation(Animation animation) {
    }

    public void setAnimationType(int type) {
        animationType = type;
    }
}
