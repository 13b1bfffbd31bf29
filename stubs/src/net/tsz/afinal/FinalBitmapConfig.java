// Stand-in for the afinal image loader (image loading over universal-image-loader): the loader's settings.
package net.tsz.afinal;

import android.content.Context;

import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.bitmap.display.DisplayConfig;

/**
 * Settings read by FinalBitmap.init; the builder keeps the application context, and unset configs
 * stay null.
 */
public class FinalBitmapConfig {

    final Context context;
    final BitmapCache.BitmapCacheConfig cacheConfig;
    final DisplayConfig displayConfig;

    FinalBitmapConfig(Builder b) {
        context = b.mContext;
        cacheConfig = b.mCacheConfig;
        displayConfig = b.mDisplayConfig;
    }

    public static class Builder {
        private final Context mContext;
        private BitmapCache.BitmapCacheConfig mCacheConfig;
        private DisplayConfig mDisplayConfig;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder cacheConfig(BitmapCache.BitmapCacheConfig config) {
            mCacheConfig = config;
            return this;
        }

        public Builder displayConfig(DisplayConfig config) {
            mDisplayConfig = config;
            return this;
        }

        public FinalBitmapConfig build() {
            return new FinalBitmapConfig(this);
        }
    }
}
