/*
 * LRU cache whose entries weigh their bitmap's byte count in whole KB, so maxSize is a kilobyte
 * budget.
 */
package com.quanovo.app.makevoice.display;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {

	BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	protected int sizeOfBitmap(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
	
	@Override
  protected int sizeOf(Object key, Object value) {
      return sizeOfBitmap((String)key, (Bitmap)value);
  }
}
