/*
 * Runs with native graphics so bitmaps really decode and compress. Before each test it waits for
 * any disk-cache start in progress, then under diskCacheLock drops the current disk cache and
 * opens one on a thumbnails folder in the app's cache directory. The first test follows a mail
 * row's icon from first decode to the memory cache, then to the disk cache, and then through a
 * rebind while a load is blocked. The second checks that clearCache empties both caches and
 * reopens the disk cache.
 */
package com.dranetec.android.quickshortcut.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.StartExample;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.app.CreateActivity;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final File cacheDir = new File(app.getCacheDir(), "thumbnails");

	@Before
	public void openDiskCacheHere() {
		// Waiting for diskCacheStarting to clear, then holding the lock, keeps this reopen from
		// overlapping a start already running.
		TestApps.waitFor(() -> !BitmapUtils.diskCacheStarting);
		synchronized (BitmapUtils.diskCacheLock) {
			// an earlier test in this sandbox may have left the cache open on its own folder
			BitmapUtils.diskCache = null;
			InitDiskCacheTask.initDiskCache(cacheDir);
		}
	}

	@After
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	/** List icons (jobs 2, 3): a row's icon is decoded once, then served by the memory cache, then by the disk cache; a rebound row loads anew. */
	@Test
	public void rowIconComesFromMemoryThenDiskCache() throws Exception {
		TestApps.install("com.example.mail", "Mail", android.R.drawable.ic_dialog_email, null, "InboxActivity=Inbox");
		CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		ListView list = (ListView) StartExample.list(activity, 1);
		View[] row = new View[1];
		// The one-element array lets the lambda hand back the row it found; polling lasts until
		// the row exists and shows a decoded icon.
		TestApps.waitFor(() -> (row[0] = mailRow(activity, list)) != null && shown(row[0]) != null);
		ImageView icon = (ImageView) row[0].findViewById(R.id.AppListItemImageView);
		// The key combines the package context, IconType.ICON and the resource id.
		String key = BitmapUtils.buildKey(app.createPackageContext("com.example.mail", 0), IconType.ICON,
				android.R.drawable.ic_dialog_email);
		Bitmap first = shown(row[0]);
		assertSame(first, BitmapUtils.memoryCache.get(key));
		assertNotNull(BitmapUtils.diskCache.get(key));

		int position = list.getPositionForView(row[0]);
		// Rebinding while the memory cache holds the key shows the same bitmap instance at once.
		list.getAdapter().getView(position, row[0], list);
		assertSame(first, shown(row[0]));

		// A 3 by 3 marker replaces the disk entry, so a width of 3 later shows the icon came from
		// disk rather than from the resource.
		Bitmap marker = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		assertTrue(BitmapUtils.diskCache.remove(key));
		DiskEditor editor = BitmapUtils.diskCache.edit(key);
		try (OutputStream out = editor.newOutputStream(0)) {
			marker.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		editor.commit();
		BitmapUtils.memoryCache.evictAll();
		list.getAdapter().getView(position, row[0], list);
		// With memory evicted, the row first shows the AsyncDrawable placeholder while the disk
		// read runs.
		assertTrue(icon.getDrawable() instanceof AsyncDrawable);
		TestApps.waitFor(() -> shown(row[0]) != null);
		assertEquals(3, shown(row[0]).getWidth());
		// The bitmap read from disk is put back into the memory cache.
		assertSame(shown(row[0]), BitmapUtils.memoryCache.get(key));

		// rebound while loading to another app whose icon has the same id: that app's icon shows
		TestApps.install("com.example.notes", "Notes", android.R.drawable.ic_dialog_email, null, "NotesActivity=Notes");
		ActivityItem notes = new ActivityItem();
		notes.setPackageName("com.example.notes");
		notes.setIconResource(android.R.drawable.ic_dialog_email);
		BitmapUtils.memoryCache.evictAll();
		// With diskCacheStarting set, the row's new load blocks; once its task holds a resource
		// id, the view is rebound to the notes item.
		BitmapUtils.diskCacheStarting = true;
		list.getAdapter().getView(position, row[0], list);
		TestApps.waitFor(() -> BitmapUtils.getBitmapWorkerTask(icon).resId != 0);
		BitmapUtils.displayIcon(app, notes, icon);
		// Clearing the flag and notifying under the lock releases the blocked load.
		synchronized (BitmapUtils.diskCacheLock) {
			BitmapUtils.diskCacheStarting = false;
			BitmapUtils.diskCacheLock.notifyAll();
		}
		TestApps.waitFor(() -> shown(row[0]) != null);
		// The row ends up showing the notes bitmap: the same resource id under another package
		// gives a different key.
		assertSame(shown(row[0]), BitmapUtils.memoryCache.get(BitmapUtils.buildKey(
				app.createPackageContext("com.example.notes", 0), IconType.ICON, android.R.drawable.ic_dialog_email)));
	}

	/** Job 14 (cache side): clearCache empties the cache folder and the memory cache, reopens the disk cache, then calls back. */
	@Test
	public void clearCacheEmptiesBothCaches() throws Exception {
		// Writes one entry as the file "k.0" and also puts it in the memory cache.
		BitmapUtils.addBitmapToDiskCache("k", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(new File(cacheDir, "k.0").exists());
		assertNotNull(BitmapUtils.memoryCache.get("k"));
		boolean[] called = new boolean[1];
		BitmapUtils.clearCache(app, () -> called[0] = true);
		TestApps.waitFor(() -> called[0]);
		// Only the journal file is left in the folder.
		assertEquals(Arrays.asList("journal"), Arrays.asList(cacheDir.list()));
		assertEquals(0, BitmapUtils.memoryCache.size());
		assertFalse(BitmapUtils.diskCache.isClosed());
		assertNull(BitmapUtils.getBitmapFromDiskCache("k"));
	}

	/**
	 * Lays out the window at 480 by 800 so the list has row views, and returns the row tagged with
	 * a com.example.mail item, or null if none is laid out yet.
	 */
	private static View mailRow(CreateActivity activity, ListView list) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof ActivityItem && "com.example.mail".equals(((ActivityItem) tag).getPackageName())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The bitmap the row's icon shows, or null while it is still loading. */
	private static Bitmap shown(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.AppListItemImageView)).getDrawable();
		return d instanceof BitmapDrawable && !(d instanceof AsyncDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
