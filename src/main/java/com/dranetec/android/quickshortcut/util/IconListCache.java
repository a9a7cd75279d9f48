/*
 * Memory cache of item lists sized in list entries, so the limit bounds total entries rather than
 * bytes.
 */
package com.dranetec.android.quickshortcut.util;

import android.support.v4.util.LruCache;

import com.dranetec.android.quickshortcut.entity.SortableItem;

import java.util.List;

final class IconListCache extends LruCache<String, List<SortableItem>> {

	IconListCache(int maxCacheSize) {
		super(maxCacheSize);
	}

	@Override
	protected int sizeOf(String key, List<SortableItem> entries) {
		return entries.size();
	}
}
