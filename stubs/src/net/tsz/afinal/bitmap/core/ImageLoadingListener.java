// Stand-in for the afinal image loader (image loading over universal-image-loader): the load's progress.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri, View view);
}
