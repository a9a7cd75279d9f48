/*
 * Decodes one resource off the main thread for BitmapUtils.loadBitmap and posts it to an ImageView
 * held through a weak reference. doInBackground reads the disk cache or else decodes a sampled
 * bitmap, then stores the result in both caches. onPostExecute shows it only while the view is
 * alive and still carries this task through its AsyncDrawable, then fades it in.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that decodes a scaled version of a Bitmap from a resource.
 */
class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewRef;

	/**
	 * Filled from the first execute argument when decoding starts, so it stays 0 until then;
	 * BitmapUtils compares it to detect repeat requests.
	 */
	int resId = 0;
	private IconType type;
	private int reqWidth;
	private int reqHeight;
	private Bitmap.Config config;
	private Context context;

	Context getContext() {
		return this.context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public BitmapWorkerTask(Context context, ImageView imageView,
			IconType type, int reqWidth, int reqHeight, Bitmap.Config config) {
		// Use a WeakReference to ensure the ImageView can be garbage
		// collected

		imageViewRef = new WeakReference<ImageView>(imageView);
		this.type = type;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.config = config;
		this.setContext(context);
	}

	/**
	 * A request size of zero defaults to 100, and only THUMBNAIL requests are cropped to the
	 * target shape.
	 */
	protected Bitmap decodeInBackground(Integer... params) {
		resId = params[0];
		Bitmap bitmap = null;
		Context context = this.getContext();

		if (context == null) {
			AppLog.info(BitmapUtils.TAG,
					"Context is null in BitmapWorkerTask");
		} else {

			final String key = BitmapUtils.buildKey(context, type,
					resId);
			bitmap = BitmapUtils.getBitmapFromDiskCache(key);

			if (bitmap == null) {
				if (reqWidth == 0) {
					reqWidth = 100;
				}
				if (reqHeight == 0) {
					reqHeight = 100;
				}

				boolean cropFrame = false;
				if (type == IconType.THUMBNAIL) {
					cropFrame = true;
				}
				bitmap = BitmapUtils.decodeSampledBitmap(
						context.getResources(), resId, reqWidth,
						reqHeight, config, cropFrame);
			}

			// A disk hit is written back as well, which places it in the memory cache for later
			// synchronous lookups; the disk write is skipped because the entry already exists.
			BitmapUtils.addBitmapToDiskCache(key, bitmap);
		}

		return bitmap;
	}

	/**
	 * Called from onPostExecute on the main thread; a cancelled task or a null bitmap leaves the
	 * placeholder in place.
	 */
	protected void showBitmap(Bitmap bitmap) {
		if (isCancelled() || bitmap == null) {
			AppLog.info(BitmapUtils.TAG,
					"BitmapWorkerTask is cancelled or bitmap is null: "
							+ bitmap);
			return;
		}

		if (imageViewRef == null) {
			AppLog.info(BitmapUtils.TAG,
					"ImageView reference is null in BitmapWorkerTask");
			return;
		}

		final ImageView imageView = imageViewRef.get();
		final BitmapWorkerTask bitmapWorkerTask = BitmapUtils
				.getBitmapWorkerTask(imageView);

		// A view reused for another request now carries a different task, so this result is
		// dropped rather than overwriting the newer image.
		if (this != bitmapWorkerTask || imageView == null) {
			if (this != bitmapWorkerTask) {
				AppLog.verbose(BitmapUtils.TAG,
						"BitmapWorkerTask changed: this: " + this
								+ " assoc: " + bitmapWorkerTask);

			} else if (imageView == null) {
				AppLog.verbose(BitmapUtils.TAG,
						"ImageView is null in BitmapWorkerTask");

			}

			return;
		}

		imageView.setImageBitmap(bitmap);

		Context context = this.getContext();

		if (context != null) {
			Animation anim = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in);
			imageView.startAnimation(anim);
		}
	}

	@Override
	// Decode image in background
	protected Bitmap doInBackground(Integer... params) {
		return this.decodeInBackground(params);
	}

	@Override
	// Once complete, see if ImageView is still around and set bitmap.
	protected void onPostExecute(Bitmap bitmap) {
		this.showBitmap(bitmap);
	}

}
