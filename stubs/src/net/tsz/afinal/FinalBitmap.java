// Stand-in for the afinal image loader (image loading): called members only, a thin layer that hands the loading and caching to universal-image-loader.
package net.tsz.afinal;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;
import net.tsz.afinal.bitmap.display.DisplayConfig;

import java.io.File;
import java.io.IOException;

/**
 * A single shared instance that passes every display and load call to universal-image-loader's
 * ImageLoader, which init configures from the given settings. Each call builds its own options, in
 * which the default image stands for loading, empty and failed states, and a non-zero animation
 * type gives a 300 ms fade-in. The afinal listener is adapted to the universal-image-loader
 * listener.
 */
public class FinalBitmap {

    private static final FinalBitmap INSTANCE = new FinalBitmap();

    private DisplayConfig mDisplayConfig = new DisplayConfig();

    private FinalBitmap() {
    }

    public static FinalBitmap getInstance() {
        return INSTANCE;
    }

    /** Sets the loader up; a later call replaces the earlier configuration. */
    public void init(FinalBitmapConfig config) {
        mDisplayConfig = config.displayConfig;
        BitmapCache.BitmapCacheConfig cache = config.cacheConfig;
        ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(config.context)
                .defaultDisplayImageOptions(options(true, 0, mDisplayConfig.animationType))
                .memoryCacheExtraOptions(mDisplayConfig.bitmapWidth, mDisplayConfig.bitmapHeight);
        try {
            b.diskCache(new LruDiskCache(new File(cache.diskCacheDir),
                    new HashCodeFileNameGenerator(), cache.maxDiskCacheSize));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ImageLoader loader = ImageLoader.getInstance();
        // Universal-image-loader keeps its first configuration and ignores a later init, so it is
        // destroyed first to let the new settings take effect.
        if (loader.isInited()) {
            loader.destroy();
        }
        loader.init(b.build());
    }

    public void display(ImageView view, String uri) {
        display(view, uri, null, 0, 0, 0, mDisplayConfig.animationType);
    }

    /** defaultImage (0 for none) shows while loading and when the uri is empty or fails; width and height (0 for the view's) bound the decoded size. */
    public void display(ImageView view, String uri, ImageLoadingListener listener,
            int defaultImage, int width, int height) {
        display(view, uri, listener, defaultImage, width, height, mDisplayConfig.animationType);
    }

    public void display(ImageView view, String uri, ImageLoadingListener listener,
            int defaultImage, int width, int height, int animationType) {
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(view),
                options(true, defaultImage, animationType), size, wrap(listener), null);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        loadImage(uri, true, listener);
    }

    /** Loads into the disk cache, and into memory when cacheInMemory; the listener may be null. */
    public void loadImage(String uri, boolean cacheInMemory, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, null, options(cacheInMemory, 0, 0), wrap(listener));
    }

    private DisplayImageOptions options(boolean cacheInMemory, int defaultImage, int animationType) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .displayer(animationType != 0 ? new FadeInBitmapDisplayer(300) : new SimpleBitmapDisplayer())
                .build();
    }

    /** A load that ends without a bitmap (an empty uri) is reported as failed. */
    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(
            final ImageLoadingListener l) {
        if (l == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                l.onLoadingStarted(uri, view);
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                l.onLoadingFailed(uri, view);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    l.onLoadingFailed(uri, view);
                } else {
                    l.onLoadingComplete(uri, view, bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
                l.onLoadingCancelled(uri, view);
            }
        };
    }
}
