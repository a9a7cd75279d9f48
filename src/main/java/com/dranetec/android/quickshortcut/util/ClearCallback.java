/*
 * Notifies the caller of BitmapUtils.clearCache, on the main thread, once both caches are cleared.
 */
package com.dranetec.android.quickshortcut.util;

public interface ClearCallback {

	public abstract void onCacheCleared();

}
