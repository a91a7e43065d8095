/*
 * A placeholder drawable that also holds a weak link to the loader filling its view. ImageLoader
 * reads it to check whether a view still awaits a given loader, and gets null once that loader is
 * collected.
 */
package com.quanovo.app.makevoice.display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class LoaderDrawable extends BitmapDrawable {
    private final WeakReference loaderTaskRef;

    public LoaderDrawable (Resources res, Bitmap bitmap,
                           ImageLoaderThread loader) {
        super(res, bitmap);
        loaderTaskRef = new WeakReference<>(loader);

    }

    public ImageLoaderThread getLoaderTask() {
        return (ImageLoaderThread)loaderTaskRef.get();
    }
}
