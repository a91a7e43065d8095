/*
 * Schedules image fetches for ImageViews, and disk-only preloads, on a shared pool fed by an
 * eight-slot deque that drops the oldest waiting task. display marks a view with a LoaderDrawable
 * that names its loader, then queues that loader. The worker posts its result only if the view
 * still holds that same loader, so a recycled view never gets an image meant for an earlier url.
 * GIFs bypass the pool and load through Ion, depending on the network and the auto-load setting.
 * While paused, preloads are skipped and display shows the default picture for every type except
 * 1.
 */
package com.quanovo.app.makevoice.display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.settings.SettingChangeListener;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.koushikdutta.ion.Ion;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader implements SettingChangeListener {
    /**
     * Corner radii read by the loader threads. They stay 0 until an ImageLoader is constructed, so
     * one must be constructed before any display that rounds corners.
     */
    static int avatarRadius;
    static int flipperRadius;

	private static boolean gifAutoLoad = SettingsStore.isLoadGifOverCellular();
	private static boolean loadingPaused = false;
    /**
     * Four core threads and at most six; idle threads above the core stop after 20 seconds.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 6, 20, TimeUnit.SECONDS,
            new BoundedBlockingDeque(8));

    static ImageCache bitmapCache = ImageCache.getInstance();

	public ImageLoader() {
        Resources resources = Application.getAppResources();
        ImageLoader.avatarRadius = (int) resources.getDimension(R.dimen.image_avatar_round);
        ImageLoader.flipperRadius = (int) resources.getDimension(R.dimen.image_flipper_content_round);
	}

    public static Bitmap getCachedBitmap(String url, int width, int height) {
        return bitmapCache.loadBitmap(url, width, height);
    }

	public static void preload(String url, int type, int width, int height) {
		if (url == null) return;

		// A preload made while paused is dropped, not deferred.
		if (loadingPaused) return;

		// GIFs are never preloaded; display fetches them through Ion instead.
		if (url.toLowerCase(Locale.ENGLISH).endsWith(".gif")) {
			return;
		}
        executor.execute(new ImageLoaderThread(type, width, height, url));
	}

    public static void display(String url, int type, int width, int height, Bitmap defaultPic, ImageView view) {
        if (url == null) return;

        // Type 1 keeps loading while paused; other types get defaultPic and a cleared tag.
        if (loadingPaused && type != 1) {
            view.setTag(null);
            view.setImageDrawable(new BitmapDrawable(Application.getAppResources(), defaultPic));
            return;
        }

        if (url.toLowerCase(Locale.ENGLISH).endsWith(".gif")) {
			// && binds tighter than ||, so the GIF loads when both sizes are -1, when on Wi-Fi, or
			// when on mobile data with auto-load on.
			if (-1 == width && -1 == height || NetworkMonitor.isWifi() || gifAutoLoad && NetworkMonitor.isMobile()) {
                    Ion.with(view)
                            .placeholder(new BitmapDrawable(Application.getAppResources(), DefaultImages.defaultGifImage))
                            .load(url);
			}
			else {
				view.setImageBitmap(DefaultImages.defaultGifImage);
				return;
			}
		} else {
            if (isLoadNeeded(url, view)) {
                ImageLoaderThread loader = new ImageLoaderThread(type, width, height, url, view);
                Bitmap placeholder = null;
                // Only type 1 shows defaultPic while loading; other types start from an empty
                // drawable.
                if (type == 1) {
                    placeholder = defaultPic;
                }
                LoaderDrawable loaderDrawable = new LoaderDrawable(Application.getInstance().getResources(),
                        placeholder, loader);
                // The drawable must be set before execute so that the worker's findLoaderTask
                // finds this loader. In the other order a fast worker could see no match and drop
                // its bitmap.
                view.setImageDrawable(loaderDrawable);
                executor.execute(loader);
            }
        }
	}

    /**
     * Returns false when the view's pending loader already fetches this url. A loader for another
     * url is removed from the executor's queue; one the pool is already running finishes, and its
     * result is dropped. The loader is held weakly, so a collected one counts as none and a new
     * load starts.
     */
    public static boolean isLoadNeeded(String url, ImageView view) {
        final ImageLoaderThread loader = findLoaderTask(view);

        if (loader != null) {
            final String loaderUrl = loader.url;
            if (loaderUrl != null && loaderUrl.equals(url)) {
                return false;
            }
            else {
                executor.remove(loader);
            }
        }
        return true;
    }

    /**
     * Returns the loader named by the view's current drawable, or null for a null view, for any
     * other kind of drawable, or for a loader that has been collected.
     */
    static ImageLoaderThread findLoaderTask(ImageView view) {
        if (view != null) {
            final Drawable drawable = view.getDrawable();
            if (drawable instanceof LoaderDrawable) {
                return ((LoaderDrawable)drawable).getLoaderTask();
            }
        }
        return null;
    }

	@Override
	public void onSettingChanged(int item, int value) {
		switch (item) {
			// Only item 5 is handled: a value of 1 turns GIF auto-load on and any other value
			// turns it off.
			case 5:
				gifAutoLoad = (value == 1);
				break;
		}
	}

    /**
     * This writes a static flag, so pausing through any instance pauses loading everywhere.
     */
    public void setLoadingPaused(boolean isPaused) {
        ImageLoader.loadingPaused = isPaused;
    }
}
