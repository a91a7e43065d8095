/*
 * Checks display formatting without the service: how TimeFormatter turns a created_at string into
 * a row's time text, how FormattedData shortens repost and comment counts, and how ImageCache
 * trims its directory once it grows too large. Times are built by formatting a Date in
 * TimeFormatter.sourceDatePattern at GMT+08:00 and feeding the string back in, so each case sits a
 * set distance from the current clock.
 */
package com.quanovo.app.makevoice.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanovo.app.makevoice.datasource.FormattedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {
    /**
     * Millisecond units for building offsets from now.
     */
    static final long SEC = 1000, MIN = 60 * SEC, HOUR = 60 * MIN;

    static String ago(long millis) {
        // A positive offset lies in the past; a negative one gives a future time.
        return shown(new Date(System.currentTimeMillis() - millis));
    }

    static String shown(Date createdAt) {
        SimpleDateFormat service = new SimpleDateFormat(TimeFormatter.sourceDatePattern, Locale.ENGLISH);
        // The zone is fixed, so the string carries a +08:00 offset and parsing it back yields the
        // same instant whatever the JVM's default zone is.
        service.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return TimeFormatter.formatCreatedAt(service.format(createdAt), TimeFormatter.sourceDatePattern);
    }

    /** Issue 4, done-when 1 (TimeFormatter): each branch of a row's time text at its edges, from a "+0800" created_at. */
    @Test
    public void timeTextBranches() {
        // A time an hour in the future still reads "just now".
        assertEquals("just now", ago(-HOUR));
        // The five-minute edge: 4:50 ago is still "just now", 5:10 ago shows minutes.
        assertEquals("just now", ago(4 * MIN + 50 * SEC));
        assertEquals("5 minutes ago", ago(5 * MIN + 10 * SEC));
        assertEquals("59 minutes ago", ago(59 * MIN + 30 * SEC));
        // The unit is not made singular: 1 hour 30 s gives "1 hours ago".
        assertEquals("1 hours ago", ago(HOUR + 30 * SEC));
        assertEquals("23 hours ago", ago(24 * HOUR - 30 * SEC));
        assertEquals("yesterday", ago(24 * HOUR + 30 * SEC));
        assertEquals("yesterday", ago(48 * HOUR - 30 * SEC));
        // Past 48 hours the full date is shown, formatted in the JVM's default zone.
        Date old = new Date(System.currentTimeMillis() - 48 * HOUR - 30 * SEC);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(old), shown(old));
        // Text that does not match the pattern gives an empty string.
        assertEquals("", TimeFormatter.formatCreatedAt("yesterday at noon", TimeFormatter.sourceDatePattern));
    }

    /** Issue 4, done-when 1 (count formatting): repost and comment counts shorten to k and k+. */
    @Test
    public void countFormatting() {
        // Counts and expected strings pair by index, for example 12345 gives "12k", 100000 gives
        // "10k+" and 1234567 gives "12k+".
        int[] counts = {0, 999, 1000, 12345, 99999, 100000, 1234567};
        String[] shown = {"0", "999", "1k", "12k", "99k", "10k+", "12k+"};
        for (int i = 0; i < counts.length; i++) {
            // The same count goes in both the repost and comment positions, so both getters are
            // checked against one expected string.
            FormattedData data = new FormattedData(false, 0, counts[i], "1", "2", "a", "", "", "", "", "a", "",
                    null, counts[i], "", null, null, null, null, null);
            assertEquals(shown[i], data.getFormattedRepostedNum());
            assertEquals(shown[i], data.getFormattedCommentCount());
        }
    }

    /** Issue 4, done-when 5 (ImageCache, CacheFileComparator): past 200 MB a save deletes the oldest files first until 80 MB are freed. */
    @Test
    public void cacheTrimsOldestFilesFirst() throws Exception {
        ImageCache cache = ImageCache.getInstance();
        // The first save creates the cache directory, and its parent is where the large files are
        // planted.
        File dir = new File(cache.saveImage("http://a/first", new ByteArrayInputStream(new byte[1]), false)).getParentFile();
        long now = System.currentTimeMillis();
        // Sparse files total 210 MB (50 + 50 + 110) without writing data; their modified times
        // make c oldest, then a, then b.
        File oldest = sparse(dir, "c", 50, now - 3 * HOUR), older = sparse(dir, "a", 50, now - 2 * HOUR),
                newest = sparse(dir, "b", 110, now - HOUR);
        // This save takes the cache past 200 MB: deleting c frees 50 MB, short of 80, and deleting
        // a brings it to 100 MB, so b survives.
        String saved = cache.saveImage("http://a/second", new ByteArrayInputStream(new byte[] {7}), false);
        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newest.exists() && new File(saved).exists());
        // b is removed here so that later tests start below the limit.
        newest.delete();
    }

    static File sparse(File dir, String name, int megabytes, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the file without writing its bytes.
            out.setLength(megabytes * 1024L * 1024);
        }
        // The modified time is set after the file is closed, so closing cannot replace it.
        file.setLastModified(modified);
        return file;
    }
}
