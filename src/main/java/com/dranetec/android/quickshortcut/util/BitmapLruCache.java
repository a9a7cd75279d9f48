/*
 * Weighs each cached bitmap in kilobytes, so the maxSize that BitmapUtils.init passes, also in
 * kilobytes, limits total bitmap memory. Older releases estimate four bytes per pixel.
 */
package com.dranetec.android.quickshortcut.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {

	BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {

		final int bitmapSize;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			int bytes = bitmap.getWidth() * bitmap.getHeight() * 4;
			// The size will be in bytes.
			// Measure using kilobytes, not bytes.
			bitmapSize = bytes / 1024;
		} else {
			bitmapSize = bitmap.getByteCount() / 1024;
		}

		return bitmapSize;

	}
}
