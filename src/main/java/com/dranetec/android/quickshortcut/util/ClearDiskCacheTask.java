/*
 * Empties both bitmap caches on a background thread, reopens the disk cache, and then calls an
 * optional ClearCallback on the main thread. All of this work holds diskCacheLock, so disk reads
 * and writes wait until the new cache is in place.
 */
package com.dranetec.android.quickshortcut.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

class ClearDiskCacheTask extends AsyncTask<File, Void, Void> {

	private ClearCallback callback;

	@Override
	protected Void doInBackground(File... params) {

		// The open cache is released before its directory is emptied; initDiskCache then opens a
		// fresh cache in the same directory.
		synchronized (BitmapUtils.diskCacheLock) {
			if ((BitmapUtils.diskCache != null)
					&& (!BitmapUtils.diskCache.isClosed())) {

				DiskLruCache.release(BitmapUtils.diskCache);
			}

			final File file = params[0];
			if (file != null) {
				try {
					DiskLruCache.deleteContents(file);
				} catch (IOException e) {
					AppLog.error(BitmapUtils.TAG,
							"Failed to delete contents in cache dir.",
							e);

				}
			}
			InitDiskCacheTask.initDiskCache(file);

			if (BitmapUtils.memoryCache != null) {
				AppLog.info(BitmapUtils.TAG, "Clear memory cache...");
				BitmapUtils.memoryCache.evictAll();
				AppLog.info(BitmapUtils.TAG, "Clear memory cache done.");
			}

			// Clearing the flag and notifying wakes any reader blocked in getBitmapFromDiskCache.
			BitmapUtils.diskCacheStarting = false;
			AppLog.info(BitmapUtils.TAG, "mDiskCacheLock.notifyAll");
			BitmapUtils.diskCacheLock.notifyAll();
		}

		return null;
	}

	public void setCallback(ClearCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		if (this.callback != null) {
			this.callback.onCacheCleared();
		}

	}

}
