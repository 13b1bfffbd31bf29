// Stand-in for the afinal image loader (image loading over universal-image-loader): the disk cache's settings.
package net.tsz.afinal.bitmap.core;

import android.content.Context;

public class BitmapCache {

    private BitmapCache() {
    }

    public static class BitmapCacheConfig {
        public String diskCacheDir;
        /** Bytes. */
        public int maxDiskCacheSize;

        public BitmapCacheConfig(Context context) {
        }

        public void setDiskCacheDir(String dir) {
            diskCacheDir = dir;
        }

        public void setMaxDiskCacheSize(int size) {
            maxDiskCacheSize = size;
        }
    }
}
