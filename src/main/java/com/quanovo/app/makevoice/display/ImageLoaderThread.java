/*
 * One fetch job run on the loader pool. It reads the bitmap from the cache at the requested size;
 * on a miss it downloads the url, saves it to the cache and reads it back. Preload jobs then
 * recycle the bitmap, keeping only the cached file. Display jobs round the corners unless both
 * sizes are -1. They post the bitmap to the main thread only when the view is still alive and its
 * drawable still names this job.
 */
package com.quanovo.app.makevoice.display;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.settings.SettingsStore;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class ImageLoaderThread extends Thread {
    {
        preloadOnly = true;
    }

    private boolean preloadOnly;
    private int width;
    private int height;
    int type;
    String url;
    private final WeakReference viewRef;

    public ImageLoaderThread(int type, int width, int height, String url) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.url = url;
        viewRef = null;
    }

    public ImageLoaderThread(int type, int width, int height, String url, ImageView imageView) {
        preloadOnly = false;
        this.type = type;
        this.width = width;
        this.height = height;
        this.url = url;
        viewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // This applies to the pool worker that is running this job.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

        bitmap = ImageLoader.bitmapCache.loadBitmap(url, width, height);
        if (null == bitmap) {
            try {
                // Any failure to open, save or decode is logged and leaves bitmap null, so nothing
                // is posted.
                final InputStream is = new URL(url).openStream();
                final String path;
                try {
                    path = ImageLoader.bitmapCache.saveImage(url, is, false);
                } finally {
                    is.close();
                }
                if (path != null) {
                    bitmap = ImageLoader.bitmapCache.loadBitmap(url, width, height);
                }
            } catch (Exception e) {
                Log.e("ImageLoader", "ImageLoaderThread ERROR: Exception while getting image, type: " + type
                        + ", is preload: " + preloadOnly + ", url: " + url + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            if (preloadOnly) {
                bitmap.recycle();  // only cache it on disk
                bitmap = null;
                return;
            } else if (width != -1 && height != -1) {
                // Quality 1 halves the radius when not on Wi-Fi, and quality 2 always halves it; a
                // flipper radius of 12 becomes 6. The divisor is used only for type 2, and other
                // types take the avatar radius unchanged.
                int radiusDivisor = 1;
                switch (SettingsStore.getImageQuality()) {
                    case 1:
                        if (!NetworkMonitor.isWifi()) {
                            radiusDivisor = 2;
                        }
                        break;
                    case 2:
                        radiusDivisor = 2;
                        break;
                    default:
                        break;
                }
                int radius = ImageLoader.avatarRadius;
                if (type == 2) {
                    radius = ImageLoader.flipperRadius / radiusDivisor;
                }
                bitmap = BitmapUtils.roundCorners(radius, bitmap);
            }

            if (viewRef != null) {
                final ImageView imageView = (ImageView)viewRef.get();
                final ImageLoaderThread loader = ImageLoader.findLoaderTask(imageView);
                // A recycled view holds another loader's drawable, so the mismatch drops this
                // stale bitmap. A collected view yields no loader, so nothing is posted.
                if (this == loader && imageView != null) {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);

                    // Views may only be touched on the main thread, so the setter is posted there.
                    Application.getInstance().postToMainThread(new BitmapSetter(this, imageView, bitmap, animation));
                }
            }
        }
    }
}
