/*
 * Runs on the main thread to put a loaded bitmap into its ImageView, then fades it in with the
 * given animation unless the loader's type is 1, which shows the bitmap at once.
 */
package com.quanovo.app.makevoice.display;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ImageView;

class BitmapSetter implements Runnable {
    private final Bitmap bitmap;
    private final ImageView view;
    private final Animation animation;
    public final ImageLoaderThread loader;

    BitmapSetter(ImageLoaderThread loader, ImageView view, Bitmap bitmap, Animation animation) {
        this.loader = loader;
        this.view = view;
        this.bitmap = bitmap;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.setImageBitmap(bitmap);
        if (!(loader.type == 1)) {
            view.startAnimation(animation);
        }
    }
}
