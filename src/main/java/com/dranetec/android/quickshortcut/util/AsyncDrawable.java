package com.dranetec.android.quickshortcut.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that holds a WeakReference to the BitmapWorkerTask that
 * loads its bitmap.
 */
class AsyncDrawable extends BitmapDrawable {
	/**
	 * Weak so that a drawable left on a view does not keep a finished or cancelled task alive.
	 */
	private final WeakReference<BitmapWorkerTask> workerRef;

	public AsyncDrawable(Resources res, Bitmap bitmap,
			BitmapWorkerTask workerTask) {
		super(res, bitmap);

		workerRef = new WeakReference<BitmapWorkerTask>(workerTask);
	}


	public BitmapWorkerTask getWorkerTask() {
		return workerRef.get();

	}
}
