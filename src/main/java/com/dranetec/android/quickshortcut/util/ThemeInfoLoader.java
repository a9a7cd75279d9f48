package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.entity.SortableItem;
import com.dranetec.android.quickshortcut.entity.Theme;

import java.util.List;

/**
 * Loads theme entries through an in-memory cache.
 */
public class ThemeInfoLoader {

	private static final String TAG = ThemeInfoLoader.class.getSimpleName();

	/**
	 * Null until init runs; init must be called before loadThemeInfo.
	 */
	private static LruCache<String, List<SortableItem>> memoryCache;

	/**
	 * Initialize cache.
	 */
	public static void init(Context context) {
		AppLog.info(TAG, "BitmapUtils.init");
		// maxMemory is divided by 1024 and then by 8. A 64 MB heap gives 8192, logged as 8.
		final int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		AppLog.info(TAG, "Memory Cache Size[MB]: " + maxCacheSize / 1024);
		memoryCache = new IconListCache(maxCacheSize);
	}

	public static void loadThemeInfo(Context context,
			TextView textView, Theme theme) {
		// On a hit the cached list is used and no task starts. On a miss a ThemeLoadTask is stored
		// in the view's tag so a later call can find it.
		List<SortableItem> entries = getCachedList(keyOf(theme.getPackageName()));
		if (entries != null) {
			AppLog.verbose(TAG, "Get from memory cache");
			theme.setEntries(entries);
			// cached data
			theme.setLoading(false);
			// Shows how many entries the theme has.
			textView.setText(String.valueOf(entries.size()));
		} else if (needsReload(context, theme, textView)) {
			// cache is not ready
			theme.setLoading(true);
			ThemeLoadTask task = new ThemeLoadTask(context, textView);
			// Stored in the tag so getTaskFromView and needsReload can find it on the next call
			// for this view.
			textView.setTag(task);
			// exec
			task.execute(theme);
		}
	}

	/**
	 * A running task for a different package is cancelled and replaced. A running task for the
	 * same package is left alone and false is returned.
	 */
	private static boolean needsReload(Context context, Theme theme, TextView textView) {
		final ThemeLoadTask previousTask = getTaskFromView(textView);
		if (previousTask != null) {
			String prevPackageName = previousTask.getThemePackageName();
			if(theme == null || theme.getPackageName() == null ||
					!theme.getPackageName().equals(prevPackageName)) {
				// cancel(true) may interrupt the task's thread if it is already running.
				previousTask.cancel(true);
			} else {
				// no need
				return false;
			}
		}
		return true;
	}

	static ThemeLoadTask getTaskFromView(TextView textView) {
		if (textView != null) {
			Object tag = textView.getTag();
			if (tag instanceof ThemeLoadTask) {
				return (ThemeLoadTask) tag;
			}
		}
		return null;
	}

	private static List<SortableItem> getCachedList(String key) {
		return memoryCache.get(key);
	}

	static void putCachedList(String key, List<SortableItem> entries) {
		// A null key or null list is skipped, because LruCache rejects nulls.
		if (key != null && entries != null && entries.size() >= 0) {
			memoryCache.put(key, entries);
		}
	}

	// The package name itself is used as the cache key.
	static String keyOf(String packageName) {
		// Every cache lookup and put goes through this, so changing it changes both together.
		return packageName;
	}
}
