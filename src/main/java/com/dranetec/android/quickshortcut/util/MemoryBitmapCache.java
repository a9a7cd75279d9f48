package com.dranetec.android.quickshortcut.util;

import android.support.v4.util.LruCache;

import java.util.List;

final class MemoryBitmapCache extends LruCache<String, List<Object>> {

	MemoryBitmapCache(int maxCacheSize) {
		super(maxCacheSize);
	}

	@Override
	protected int sizeOf(String key, List<Object> entries) {
		return entries.size();
	}
}
