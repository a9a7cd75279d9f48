/*
 * Opens the shared disk cache on a background thread for BitmapUtils.init. ClearDiskCacheTask
 * reuses initDiskCache to reopen the cache after emptying it.
 */
package com.dranetec.android.quickshortcut.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

class InitDiskCacheTask extends AsyncTask<File, Void, Void> {

	public static void initDiskCache(File bitmapCacheDir) {
		
		if (bitmapCacheDir !=null) {
		// Set up disk cache
			if (!bitmapCacheDir.exists()) {
				AppLog.info(BitmapUtils.TAG,
						"Created diskCacheDir: "
								+ bitmapCacheDir.getAbsolutePath());
				bitmapCacheDir.mkdirs();
			}

			// The cache opens only when more than 10 MB (10,485,760 bytes) is usable, which is
			// also its maximum size; otherwise diskCache is not reassigned.
			if (BitmapUtils.usableSpace(bitmapCacheDir) > (10 * 1024 * 1024)) {
				try {
					BitmapUtils.diskCache = DiskLruCache
							.open(bitmapCacheDir, 1, 1,
									10 * 1024 * 1024);
				} catch (IOException e) {

					AppLog.info(BitmapUtils.TAG, "initDiskCache - "
							+ e);
				}
			}
		}
	}


	@Override
	protected Void doInBackground(File... params) {

		synchronized (BitmapUtils.diskCacheLock) {
			if ((BitmapUtils.diskCache == null)
					|| (BitmapUtils.diskCache.isClosed())) {

				final File bitmapCacheDir = params[0];
				initDiskCache(bitmapCacheDir);

			}

			// Cleared even when opening failed, so waiting readers resume and find no usable disk
			// cache.
			BitmapUtils.diskCacheStarting = false;
			AppLog.info(BitmapUtils.TAG, "mDiskCacheLock.notifyAll");
			BitmapUtils.diskCacheLock.notifyAll();
		}
		return null;
	}

}
