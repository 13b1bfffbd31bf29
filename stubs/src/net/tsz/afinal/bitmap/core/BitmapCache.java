// Stand-in for the afinal image loader (image loading over universal-image-loader): the disk cache's settings.
package net.tsz.afinal.bitmap.core;

import android.content.Context;

public class BitmapCache {

    private BitmapCache() {
    }

    public static class BitmapCacheConfig {
        /** Defaults to the app's cache folder. */
        public String diskCacheDir;
        /** Bytes; 0 is unlimited. */
        public int maxDiskCacheSize;

        public BitmapCacheConfig(Context context) {
            diskCacheDir = context.getCacheDir().getAbsolutePath();
        }

        public void setDiskCacheDir(String dir) {
            diskCacheDir = dir;
        }

        public void setMaxDiskCacheSize(int size) {
            maxDiskCacheSize = size;
        }
    }
}
