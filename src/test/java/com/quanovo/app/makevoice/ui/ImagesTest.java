/*
 * Checks how post pictures reach the screen: avatars and thumbnails are downloaded into the file
 * cache and shown, pictures that are very wide or very tall are cut to their top, GIFs take their
 * own path, and loading waits while the list is being dragged. A tap on a picture opens the
 * full-screen viewer, which is also checked here. Each test posts statuses with picture urls on
 * the test service and opens the Text tab through `open`. It then waits for the image views to
 * settle with `waitShown` or `waitFor` before it reads their drawables, tags or cache files.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.display.ImageCache;
import com.quanovo.app.makevoice.display.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends DisplayTestBase {
    /**
     * Folder of the expected image files; the bytes of each cached download are compared with the
     * file of the same picture here.
     */
    static final File IMAGES = new File("stubs/com/sina/weibo/standin/images");

    /** The file ImageCache keeps for url: its md5 in hex, in the cache folder. */
    static File cached(String url) throws Exception {
        // `cacheDir` is a static field, so it is read with `get(null)` and needs no `ImageCache`
        // instance.
        Field dir = ImageCache.class.getDeclaredField("cacheDir");
        dir.setAccessible(true);
        // `%032x` pads with zeros on the left, because `BigInteger` drops leading zero bytes. A
        // digest whose first byte is 0x0a must still give a 32-character name that starts with
        // "0a", not a 31-character one.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        return new File((File) dir.get(null), md5);
    }

    /** Waits until view shows a downloaded bitmap (no placeholder) of that width. */
    static void waitShown(ImageView view, int width) {
        // The exact-class check rejects any `BitmapDrawable` subclass. The width check tells a
        // download apart from a plain bitmap placeholder, such as the 32 px wide one seen during
        // scrolling.
        waitFor(() -> view.getDrawable() != null && view.getDrawable().getClass() == BitmapDrawable.class
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
    }

    static ImageView picture(View row, int index) {
        return (ImageView) ((ViewGroup) row.findViewById(R.id.content_image_flipper)).getChildAt(index);
    }

    /** Issue 4, done-when 5: avatars and thumbnails are downloaded from the service into the cache folder under their url's md5 and shown, through ImageLoader's bounded pool (issue 15, find 4). */
    @Test
    public void avatarsAndThumbnailsAreCachedAndShown() throws Exception {
        post("alice", "pic", weibo.baseUrl() + "/files/picture.png");
        open(1);
        View row = row(0);
        ImageView avatar = row.findViewById(R.id.content_title_avatar);
        ImageView thumbnail = picture(row, 0);
        waitShown(avatar, 16);
        waitShown(thumbnail, 12);
        assertArrayEquals(Files.readAllBytes(new File(IMAGES, "avatar_large.png").toPath()),
                Files.readAllBytes(cached((String) avatar.getTag()).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(IMAGES, "picture.png").toPath()),
                Files.readAllBytes(cached((String) thumbnail.getTag()).toPath()));
        Field executor = ImageLoader.class.getDeclaredField("executor");
        executor.setAccessible(true);
        // One task each for the avatar and the thumbnail, so at least two must have finished on
        // the loader's static pool.
        assertTrue(((ThreadPoolExecutor) executor.get(null)).getCompletedTaskCount() >= 2);
    }

    /** Issue 10: a picture past the aspect limits (64x16 wide, 30x90 tall) is decoded by region: its top, at most the thumbnail width high, with the long-image icon drawn in. */
    @Test
    public void longPicturesShowTheirTop() throws Exception {
        post("alice", "wide", weibo.baseUrl() + "/files/wide.png");
        post("bob", "tall", weibo.baseUrl() + "/files/tall.png");
        open(2);
        ImageView tall = picture(row(0), 0);
        ImageView wide = picture(row(1), 0);
        waitShown(tall, 30);
        waitShown(wide, 64);
        Bitmap tallBitmap = ((BitmapDrawable) tall.getDrawable()).getBitmap();
        Bitmap wideBitmap = ((BitmapDrawable) wide.getDrawable()).getBitmap();
        // `tall.png` is 30x90. Only its top part is decoded, so the height is capped at the
        // thumbnail width, and `wide.png` (64x16) is capped the same way.
        assertEquals(Math.min(90, DefaultImages.flipperContentWidth), tallBitmap.getHeight());
        assertEquals(Math.min(16, DefaultImages.flipperContentWidth), wideBitmap.getHeight());
        // The 28x14 icon sits 15 px above the bottom; tall.png is all 0x1565c0.
        int iconTop = tallBitmap.getHeight() - 14 - 15;
        // Ten rows above the icon, the pixel still has the picture's own colour.
        assertEquals(0xff1565c0, tallBitmap.getPixel(15, iconTop - 10));
        // A pixel seven rows into the icon differs from the picture colour, which shows that the
        // icon was painted over the bitmap.
        assertTrue(tallBitmap.getPixel(5, iconTop + 7) != 0xff1565c0);
    }

    /** Issue 4, done-when 5: a picture tap opens ImageViewerActivity on the large urls, with the page indicator for several; double tap zooms and unzooms, a single tap closes. */
    @Test
    public void pictureTapOpensViewer() throws Exception {
        String png = weibo.baseUrl() + "/files/picture.png";
        post("alice", "one", png);
        // Statuses are listed newest first, so row 0 is this two-picture post and row 1 is the
        // one-picture post.
        post("bob", "two", png + "," + png);
        open(2);
        // Down at (10, 10) and up at (12, 10): a 2 px move still counts as a tap. The result is
        // whether the flipper took the last event.
        assertTrue(gesture(row(0).findViewById(R.id.content_image_flipper), 10, 10, 12, 10));
        Intent two = shadowOf(activity).getNextStartedActivity();
        List<String> urls = two.getStringArrayListExtra("image_urls");
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).startsWith(weibo.baseUrl() + "/large/") && urls.get(1).startsWith(weibo.baseUrl() + "/large/"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, two).setup().get();
        View indicator = viewer.findViewById(R.id.page_indicator);
        // The dot of the current page is white and every other dot is gray.
        assertEquals(List.of(Color.WHITE, Color.GRAY), dots(indicator));
        // `false` skips the smooth scroll, so the indicator can be read straight away.
        viewer.pager.setCurrentItem(1, false);
        assertEquals(List.of(Color.GRAY, Color.WHITE), dots(indicator));

        ZoomImageView image = shownPage(viewer);
        waitFor(() -> image.getDrawable().getClass() == BitmapDrawable.class);
        float fit = image.fitScale;
        // `fitScale` makes the drawable's width fill the view's width, to within 1 px.
        assertEquals(image.getWidth(), image.getDrawable().getIntrinsicWidth() * fit, 1);
        doubleTap(image);
        assertEquals(2 * fit, image.currentScale, 0.001);
        doubleTap(image);
        assertEquals(fit, image.currentScale, 0.001);
        // A single tap closes the viewer only once the double-tap wait has run out, so the looper
        // is run forward a second before `isFinishing` is read.
        gesture(image, 50, 50, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());

        gesture(row(1).findViewById(R.id.content_image_flipper), 10, 10, 12, 10);
        ImageViewerActivity single = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With only one url there is no page indicator, so no circles are drawn.
        assertEquals(List.of(), dots(single.findViewById(R.id.page_indicator)));
    }

    /**
     * Pager children are not kept in page order, so the shown page is the child whose left edge
     * equals the pager's scroll offset.
     */
    static ZoomImageView shownPage(ImageViewerActivity viewer) {
        for (int i = 0; ; i++) {
            View page = viewer.pager.getChildAt(i);
            if (page.getLeft() == viewer.pager.getScrollX()) {
                return (ZoomImageView) ((ViewGroup) page).getChildAt(0);
            }
        }
    }

    static void doubleTap(View view) {
        gesture(view, 50, 50, 50, 50);
        // Running 150 ms between the taps keeps them inside Android's double-tap timeout, so the
        // two taps are read as one double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        gesture(view, 50, 50, 50, 50);
        // Runs the posted work, including delayed work up to 2 s, before `currentScale` is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The colours of the dots the view draws, left to right. */
    static List<Integer> dots(View view) {
        List<Integer> colors = new ArrayList<>();
        // The canvas subclass records the paint colour of every `drawCircle` call in drawing
        // order. All other drawing goes to the throwaway 320x80 bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(320, 80, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    /** Issue 4, done-when 5: a GIF url is loaded by Ion, not by the app's loader. */
    @Test
    public void gifGoesThroughIon() throws Exception {
        post("alice", "gif", weibo.baseUrl() + "/files/picture.gif");
        open(1);
        ImageView gif = picture(row(0), 0);
        Drawable drawable = gif.getDrawable();
        // A GIF gets Ion's drawable straight away, before its data has arrived.
        assertEquals("com.koushikdutta.ion.IonDrawable", drawable.getClass().getName());
        // Picture.gif is 12x8, so this waits until Ion has decoded it.
        waitFor(() -> drawable.getIntrinsicWidth() == 12 && drawable.getIntrinsicHeight() == 8);
        // GIFs never pass through `ImageCache`, so no file exists under the url's md5.
        assertFalse(cached((String) gif.getTag()).exists());
    }

    /** Issue 4, done-when 5: while the list scrolls, rows get placeholders and nothing loads; once it stops, their pictures load. */
    @Test
    public void loadingPausesWhileTheListScrolls() throws Exception {
        post("alice", "pic", weibo.baseUrl() + "/files/picture.png");
        // Posting nine text statuses after the picture post pushes the picture post down to the
        // last row, position 9.
        for (int i = 0; i < 9; i++) {
            post("bob", "text " + i);
        }
        open(10);
        View swipy = activity.findViewById(R.id.swipyrefreshlayout);
        // The first drag is released, so the list settles partway down without reaching the last
        // row.
        drag(swipy, true);
        assertTrue(list.getLastVisiblePosition() < 9);
        // The second drag is not released, so the finger stays down and the list keeps its
        // dragging state.
        long start = drag(swipy, false);
        assertEquals(9, list.getLastVisiblePosition());
        ImageView thumbnail = picture(row(9), 0);
        String url = (String) ((FormattedContent) list.getAdapter().getItem(9)).getThumbnails().get(0);
        // The view has no url tag, so no load was started for it. It shows the 32 px placeholder,
        // and the picture is not in the cache yet.
        assertNull(thumbnail.getTag());
        assertEquals(32, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertFalse(cached(url).exists());

        // An up event with the same down time ends the held drag. The list goes idle, and loading
        // starts again for the rows on screen.
        swipy.dispatchTouchEvent(MotionEvent.obtain(start, start + 620, MotionEvent.ACTION_UP, 100, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        waitShown(picture(row(9), 0), 12);
        assertTrue(cached(url).exists());
    }

    /** Drags the list up by about 340 px, holding still at the end so that it does not fling. */
    static long drag(View view, boolean release) {
        // The down event is at y 350. Thirteen moves come 30 px apart every 20 ms, and `Math.max`
        // stops them at y 10 from the twelfth move on, so the drag covers 340 px. The fourteenth
        // move stays at y 10 but arrives at 600 ms, long after the last real movement at 260 ms.
        // The velocity tracker therefore sees the finger at rest, and the list does not fling.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 350, 0));
        for (int i = 1; i <= 14; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + (i < 14 ? 20 * i : 600),
                    MotionEvent.ACTION_MOVE, 100, Math.max(10, 350 - 30 * i), 0));
        }
        if (release) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 620, MotionEvent.ACTION_UP, 100, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The down time is returned so that the caller can send a matching up event later.
        return start;
    }
}
