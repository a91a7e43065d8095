package com.quanovo.app.makevoice.display;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the files of an ImageCache by last modification, oldest first, so trimCache deletes the
 * oldest images first.
 */
class CacheFileComparator implements Comparator<File> {
    final ImageCache cache;

    CacheFileComparator(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public int compare(File lhs, File rhs) {
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }
}
