// Stand-in for the afinal image loader (image loading over universal-image-loader): how loaded images are shown.
package net.tsz.afinal.bitmap.display;

import android.view.animation.Animation;

public class DisplayConfig {

    /** Largest decoded size in pixels; 0 leaves it to the view. */
    public int bitmapWidth;
    public int bitmapHeight;
    /** Played on the view when an image is set; when null, animationType 0 shows it plainly, other types fade it in. */
    public Animation animation;
    public int animationType;

    public void setBitmapWidth(int width) {
        bitmapWidth = width;
    }

    public void setBitmapHeight(int height) {
        bitmapHeight = height;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationType(int type) {
        animationType = type;
    }
}
