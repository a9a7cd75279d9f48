/*
 * Loads icons and resource thumbnails from other packages into ImageViews through a two-level
 * cache held in static fields. init sizes the memory cache and starts InitDiskCacheTask to open
 * the disk cache. loadPackageBitmap and displayIcon get a context for the owning package and pass
 * it to loadBitmap. loadBitmap shows a memory-cache hit at once; otherwise it attaches a
 * placeholder AsyncDrawable and starts a BitmapWorkerTask, which reads the disk cache or decodes
 * the resource and writes the result to both caches. diskCacheLock guards diskCache and
 * diskCacheStarting: readers wait on the flag and the cache tasks clear it.
 */
package com.dranetec.android.quickshortcut.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

	final static String TAG = BitmapUtils.class.getSimpleName();

	/**
	 * Monitor for diskCache and diskCacheStarting; readers wait on it, and InitDiskCacheTask and
	 * ClearDiskCacheTask notify it once the disk cache has opened or failed to open.
	 */
	static final Object diskCacheLock = new Object();
	/**
	 * Starts true so that disk reads block until the first InitDiskCacheTask finishes; only the
	 * cache tasks set it to false.
	 */
	static boolean diskCacheStarting = true;
	/**
	 * Stays null when free space is short or opening fails; disk reads then return null and disk
	 * writes are skipped.
	 */
	static DiskLruCache diskCache;

	/**
	 * Assigned only in init, so init must run before any load or cache lookup.
	 */
	static LruCache<String, Bitmap> memoryCache;

	/**
	 * Placeholder shown while a task decodes; loadBitmap decodes it once, and loadIcon also uses
	 * it as a fallback.
	 */
	private static Bitmap placeholderBitmap;

	/**
	 * Returns null when the id is not found during the bounds pass. With noDistortion the sampled
	 * bitmap is center-cropped to the requested shape and then scaled to exactly reqWidth by
	 * reqHeight; without it the bitmap is only sampled and may be larger than requested.
	 */
	static Bitmap decodeSampledBitmap(Resources resources, int resId,
			int reqWidth, int reqHeight, Bitmap.Config inPreferredConfig,
			boolean noDistortion) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = inPreferredConfig;

		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;

		Bitmap bitmap = null;

		try {
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated, so this pass reads the size cheaply.
			bitmap = BitmapFactory.decodeResource(resources, resId, options);
		} catch (Resources.NotFoundException e) {
			return bitmap;
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options,
				reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(resources, resId, options);

		if (noDistortion) {
			final int sw = bitmap.getWidth();
			final int sh = bitmap.getHeight();
			final int dw = reqWidth;
			final int dh = reqHeight;

			// Both rates are height over width. A source taller than the target's shape loses rows
			// at top and bottom; otherwise it loses columns at the sides.
			final float rate = (float) dh / dw;
			final float srcRate = (float) sh / sw;

			int x, y, w, h;

			AppLog.verbose(TAG, "reqH: " + reqHeight + " reqW: " + reqWidth);

			// Example: a 200x400 source for a 100x100 target gives rate 1 and srcRate 2, so h =
			// 200*100/100 = 200, w = 200 and y = (400-200)/2 = 100, keeping the middle 200x200
			// square.
			if (rate < srcRate) {

				// This means that height should be cropped.
				h = sw * dh / dw;
				w = sw;
				x = 0;

				// The clamps below keep the crop window inside the source; a window taller than
				// the source takes the whole height and starts at row 0.
				if (h < 0) {
					h = 0;
				}

				/*
				 * not cropped
				 */
				if (sh < h) {
					AppLog.verbose(TAG, "sh < dh: dh: " + h + " sh: " + sh);
					h = sh;
				}

				y = (sh - h) / 2;

				if (y < 0) {
					AppLog.verbose(TAG, "y < 0: y: " + y);
					y = 0;
				}

				if (sh < y + h) {
					AppLog.verbose(TAG, "y + dh > sh: y: " + y + " dh: " + h
							+ " sh: " + sh);
					y = 0;
				}

			} else {

				// For a wider source the full height is kept and a centered strip is cut. Example:
				// 400x200 for 100x100 gives w = 200*100/100 = 200 and x = (400-200)/2 = 100.
				h = sh;
				w = sh * dw / dh;
				y = 0;

				if (w < 0) {
					w = 0;
				}

				/*
				 * not cropped
				 */
				if (sw < w) {
					AppLog.verbose(TAG, "sw < dw: dw: " + w + " sw: " + sw);
					w = sw;
				}

				x = (sw - w) / 2;

				if (x < 0) {
					AppLog.verbose(TAG, "x < 0: x: " + x);
					x = 0;
				}

				if (sw < x + w) {
					AppLog.verbose(TAG, "x + dw > sw: x: " + x + " dw: " + w
							+ " sw: " + sw);
					x = 0;
				}
			}

			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, reqWidth,
					reqHeight, true);
			// The result may be the decoded bitmap itself when no crop or
			// scale was needed; only recycle the source otherwise.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}

		return bitmap;
	}

	/**
	 * Example: a 400x300 resource requested at 100x100 gives widthRatio 4 and heightRatio 3, so
	 * the sample size is 3. A source no larger than the request in either dimension keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Returns the task attached through the view's AsyncDrawable. Returns null when the view is
	 * null, when it shows another kind of drawable, or when the task has been garbage collected.
	 */
	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getWorkerTask();
			}
		}

		return null;
	}

	/**
	 * Returns false when the view is already loading the same resId of the same package, so no
	 * duplicate task is started; a task for another id or package is cancelled.
	 */
	private static boolean cancelPotentialWork(Context context, int resId,
			ImageView imageView) {

		// The package is compared as well as the id because the same numeric id in two packages
		// names different images.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			if (bitmapWorkerTask.resId != resId || !context.getPackageName()
					.equals(bitmapWorkerTask.getContext().getPackageName())) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Shows a cached bitmap at once; otherwise it starts at most one task per view and shows the
	 * placeholder until that task finishes.
	 */
	private static void loadBitmap(Context context, int resId,
			ImageView imageView, IconType type, int reqWidth, int reqHeight,
			Bitmap.Config config) {

		// Fall back to the app's own icon if the default icon cannot be
		// decoded.
		if (placeholderBitmap == null) {
			AppLog.info(TAG, "Load placeHolderBitmap");
			// Decoded from the framework default icon at 100x100 with noDistortion false, so it is
			// only sampled.
			placeholderBitmap = BitmapUtils.decodeSampledBitmap(
					context.getResources(),
					android.R.drawable.sym_def_app_icon, 100, 100,
					Bitmap.Config.ARGB_8888, false);

			if (placeholderBitmap == null) {

				// context may be another app's: the app's own icon comes from the view's context
				placeholderBitmap = BitmapUtils
						.decodeSampledBitmap(imageView.getContext().getResources(),
								R.drawable.ic_app_not_found, 100, 100,
								Bitmap.Config.ARGB_8888, false);
			}

		}

		// The key uses the resource context's package, so icons from different packages that share
		// an id are cached separately.
		final Bitmap bitmap = BitmapUtils.getBitmapFromMemoryCache(buildKey(
				context, type, resId));
		if (bitmap != null) {
			AppLog.verbose(TAG, "Get from memory cache");
			imageView.setImageBitmap(bitmap);
		} else {

			if (BitmapUtils.cancelPotentialWork(context, resId, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(context,
						imageView, type, reqWidth, reqHeight, config);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(

				context.getResources(), placeholderBitmap, task);

				// The drawable is set before execute so that the task, when it finishes, can find
				// itself through getBitmapWorkerTask and confirm the view still belongs to it.
				imageView.setImageDrawable(asyncDrawable);

				task.execute(resId);
			}
		}
	}

	/**
	 * Example: package pkg, THUMBNAIL and id 42 give pkg:thumb:42, while ICON gives pkg:42, so an
	 * icon and a cropped thumbnail of the same resource get separate entries.
	 */
	static String buildKey(Context context, IconType type, int resId) {

		final StringBuilder key = new StringBuilder();
		key.append(context.getPackageName());
		key.append(":");
		if (type != null && type.hasLabel()) {
			key.append(type.getLabel());
			key.append(":");
		}

		key.append(resId);
		return key.toString();
	}

	private static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A null key or bitmap is skipped, since the memory cache does not accept nulls.
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);

			AppLog.verbose(TAG, "Added to memory cache: " + key);
		}
	}

	private static File getDiskCacheDir(Context context, String uniqueName) {
		AppLog.info(TAG, "getDiskCacheDir");

		// The directory is only named here; InitDiskCacheTask.initDiskCache creates it if it is
		// missing.
		final String cachePath = context.getCacheDir().getPath();
		File diskCacheDir = new File(cachePath + File.separator + uniqueName);

		AppLog.info(TAG, "Cache dir: " + cachePath);
		return diskCacheDir;
	}

	static long usableSpace(File diskCacheDir) {

		// Gingerbread and later ask the file for its usable space; older releases fall back to
		// StatFs in availableSpace.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return diskCacheDir.getUsableSpace();
		}
		return availableSpace(diskCacheDir);
	}

	public static void init(Context context) {
		AppLog.info(TAG, "BitmapUtils.init");
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.
		final int cacheSize = memClass / 4;

		// Example: a 64 MB heap limit gives 65536 KB, a cacheSize of 16384 KB, and a logged value
		// of 16.
		AppLog.info(TAG, "Memory Cache Size[MB]: " + cacheSize / 1024);

		// BitmapLruCache measures entries in kilobytes, the same unit as cacheSize.
		memoryCache = new BitmapLruCache(cacheSize);
		// Initialize disk cache on background thread
		File cacheDir = getDiskCacheDir(context, "thumbnails");

		AppLog.info(TAG, "BitmapUtils.init: start InitDiskCacheTask: "
				+ cacheDir.getAbsolutePath());

		// The disk cache opens off the main thread; until it has finished, getBitmapFromDiskCache
		// blocks on diskCacheLock.
		new InitDiskCacheTask().execute(cacheDir);
	}

	/**
	 * A resId of 0 is logged and ignored, and an unknown package is logged and leaves the view
	 * unchanged.
	 */
	public static void loadPackageBitmap(Context context, int resId,
			String resPackage, ImageView imageview, int reqWidth, int reqHeight,
			Bitmap.Config config) {

		if (resId == 0) {
			AppLog.info(TAG, "Invalid res id: " + resPackage);
			return;
		}

		try {
			// The resources must come from the owning package's context for resId to resolve.
			Context resContext = context.createPackageContext(resPackage, 0);
			if (!LocaleUtils.isAsyncDecodeEnabled()) {
				AppLog.info(TAG, "Lazy loading bitmap: " + resPackage);
				imageview.setImageDrawable(resContext.getResources()
						.getDrawable(resId));
				return;
			}

			BitmapUtils.loadBitmap(resContext, resId, imageview,
					IconType.THUMBNAIL, reqWidth, reqHeight, config);
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.error(TAG, "NameNotFound", e);
			return;
		}

	}

	/**
	 * The callback runs on the main thread after ClearDiskCacheTask has emptied and reopened the
	 * disk cache and evicted the memory cache.
	 */
	public static void clearCache(Context context, ClearCallback callback) {

		File cacheDir = getDiskCacheDir(context, "thumbnails");

		AppLog.info(TAG, "BitmapUtils.clear: start ClearDiskCacheTask: "
				+ cacheDir.getAbsolutePath());

		ClearDiskCacheTask task = new ClearDiskCacheTask();
		task.setCallback(callback);
		task.execute(cacheDir);

	}

	private static Bitmap getBitmapFromMemoryCache(String key) {
		return memoryCache.get(key);
	}

	/**
	 * Called from the worker's background thread. It blocks while the disk cache is starting, so a
	 * call on the main thread would stall it until initialization ends.
	 */
	static Bitmap getBitmapFromDiskCache(String key) {
		Bitmap bitmap = null;
		InputStream in = null;

		synchronized (diskCacheLock) {
			// Wait while disk cache is started from background thread
			while (diskCacheStarting) {
				try {
					AppLog.info(TAG, "mDiskCacheLock.wait()");
					// wait releases the lock so the init task can take it; an interrupt is
					// swallowed and the loop checks the flag again.
					diskCacheLock.wait();
				} catch (InterruptedException e) {
				}
			}

			if (diskCache != null) {

				try {
					// Index 0 is the single value per entry that the cache was opened with.
					DiskSnapshot snapshot = diskCache.get(key);
					if (snapshot != null) {
						in = snapshot.getInputStream(0);

						if (in != null) {
							// An entry that cannot be decoded yields null, which the caller treats
							// as a miss.
							bitmap = BitmapFactory.decodeStream(in);
						}

					}
				} catch (IOException e) {
					AppLog.info(TAG, "getBitmapFromDiskCache - " + e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}

			return bitmap;

		}
	}

	/**
	 * Puts the bitmap in the memory cache if its key is absent there, then writes a PNG copy to
	 * the disk cache when the cache is open and has no entry for the key.
	 */
	static void addBitmapToDiskCache(String key, Bitmap bitmap) {

		// Add to memory cache
		if (BitmapUtils.getBitmapFromMemoryCache(key) == null) {
			BitmapUtils.addBitmapToMemoryCache(key, bitmap);
		}

		synchronized (diskCacheLock) {
			// Also add to disk cache
			if (diskCache != null) {
				OutputStream out = null;

				try {
					DiskSnapshot snapshot = diskCache.get(key);
					if (snapshot == null) {
						final DiskEditor editor = diskCache.edit(key);
						if (editor != null) {
							out = editor.newOutputStream(0);
							// PNG is lossless, so the quality value of 100 is ignored and the
							// entry decodes back to the same pixels.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							editor.commit();
							out.close();
						}
					} else {
						// An existing entry is kept as it is; its snapshot stream is closed to
						// release the read handle.
						snapshot.getInputStream(0).close();
					}
				} catch (IOException e) {
					AppLog.info(TAG, "addBitmapToCache - " + e);
				} catch (Exception e) {
					AppLog.info(TAG, "addBitmapToCache - " + e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}

			}

		}
	}

	/**
	 * Shows a preloaded bitmap when dynamic icons are off. Otherwise it shows the framework
	 * default icon when the item has no icon resource, or loads that resource from the item's
	 * package at the system app icon size.
	 */
	public static void displayIcon(Context context, ActivityItem actItem,
			ImageView view) {

		if (!LocaleUtils.isDynamicIconsEnabled()) {

			AppLog.info(TAG, "Preloaded icon: " + actItem.getPackageName());

			try {
				Context resContext;
				resContext = context.createPackageContext(
						actItem.getPackageName(), 0);
				final Drawable appIcon = new BitmapDrawable(
						resContext.getResources(), actItem.getIcon());

				// The bounds match the view's current size, which is 0 by 0 before layout.
				appIcon.setBounds(0, 0, view.getWidth(), view.getHeight());
				view.setImageDrawable(appIcon);

			} catch (PackageManager.NameNotFoundException e) {
				AppLog.error(TAG, "NameNotFound", e);

			}

		} else {

			// An icon resource of 0 stands for none.
			if (actItem.getIconResource() == 0) {
				AppLog.info(TAG, "Default icon: " + actItem.getPackageName());
				view.setImageResource(android.R.drawable.sym_def_app_icon);

			} else {

				try {

					Context resContext = context.createPackageContext(
							actItem.getPackageName(), 0);
					if (!LocaleUtils.isAsyncDecodeEnabled()) {
						AppLog.info(TAG,
								"Lazy loading icon: " + actItem.getPackageName());
						view.setImageDrawable(resContext.getResources()
								.getDrawable(actItem.getIconResource()));
					} else {

						// Icons are requested square at app_icon_size and loaded as ICON, so they
						// are sampled but not cropped.
						final int iconSize = (int) resContext.getResources()
								.getDimension(android.R.dimen.app_icon_size);

						BitmapUtils.loadBitmap(resContext,
								actItem.getIconResource(), view, IconType.ICON,
								iconSize, iconSize, Bitmap.Config.ARGB_8888);
					}
				} catch (PackageManager.NameNotFoundException e) {
					AppLog.error(TAG, "NameNotFound", e);

				}

			}

		}

	}

	/**
	 * Icons are shown only when the show_icons preference, true by default, is on and
	 * CrashReporter.isCrashedByOome returns false.
	 */
	public static boolean shouldShowIcons(Context context) {

		boolean show = true;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		show = prefs.getBoolean("show_icons", true);
		if (show) {
			show = !CrashReporter.isCrashedByOome(context);
		}

		return show;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getIconSize(Context context) {
		int size = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			size = activityManager.getLauncherLargeIconSize();
		} else {
			size = (int) context.getResources().getDimension(
					android.R.dimen.app_icon_size);
		}
		return size;
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	public static Drawable loadIcon(Context context, Context appContext,
			int resID) {

		int resIDTmp = resID;
		Drawable icon;

		if (resIDTmp <= 0) {
			resIDTmp = android.R.drawable.sym_def_app_icon;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		int density;

		// Honeycomb and later use the launcher's large icon density; older releases use the screen
		// density.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			density = activityManager.getLauncherLargeIconDensity();

		} else {

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			density = metrics.densityDpi;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			try {
				icon = appContext.getResources().getDrawableForDensity(resIDTmp,
						density);
			} catch (Resources.NotFoundException e) {
				// Falls back to the shared placeholder that loadBitmap decodes.
				icon = new BitmapDrawable(context.getResources(),

				BitmapUtils.placeholderBitmap);

			}
		} else {
			icon = appContext.getResources().getDrawable(resIDTmp);
		}

		// Scale if needed.
		int iconSize = getIconSize(context);
		// Example: with an icon size of 144, a 192x192 bitmap and a 192x96 one both become
		// 144x144, a 96x96 one is returned unchanged, and non-bitmap drawables are never scaled.
		if ((icon instanceof BitmapDrawable)
				&& (iconSize < icon.getIntrinsicWidth() || iconSize < icon
						.getIntrinsicHeight())) {
			Bitmap bitmap = Bitmap.createScaledBitmap(
					((BitmapDrawable) icon).getBitmap(), iconSize, iconSize,
					true);
			icon = new BitmapDrawable(context.getResources(), bitmap);
		}
		return icon;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static long availableSpace(File diskCacheDir) {
		StatFs stats = new StatFs(diskCacheDir.getPath());
		// The cast to long before multiplying prevents int overflow on large volumes; for example,
		// 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes.
		return (long) stats.getBlockSize() * stats.getAvailableBlocks();
	}

}
