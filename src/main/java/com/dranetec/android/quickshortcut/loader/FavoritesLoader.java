/*
 * Loads saved favorite activities from the local database on a worker thread, resolves each one
 * through the PackageManager for labels and icons, and feeds them to an AppListAdapter in batches.
 * create() cancels any earlier loader and returns a new one, and start() must then be called to
 * run it. doInBackground reads every row with loadFavorites() and publishes batches, which
 * onProgressUpdate hands to deliverProgress on the UI thread. onPostExecute routes the outcome
 * through deliverResult to the LoadCallback, and an app that can no longer be found becomes a
 * placeholder item rather than a failure.
 */
package com.dranetec.android.quickshortcut.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.AppListAdapter;
import com.dranetec.android.quickshortcut.util.SyncLock;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesLoader extends AsyncTask<Void, ActivityItem, Throwable> {
    // number of items delivered to the adapter per progress update
    private static final int LOAD_UNIT = 50;
    /**
     * The most recently created loader, shared across calls to create(); it is the one cancelled
     * when the next loader is created.
     */
    private static FavoritesLoader currentTask;
    private Context context;
    private AppListAdapter adapter;
    private LoadCallback callback;
    private List<ActivityItem> pendingItems;

    private FavoritesLoader(Context context, AppListAdapter adapter, LoadCallback callback) {
        this.context = context;
        this.adapter = adapter;
        this.callback = callback;
        this.pendingItems = new ArrayList<>(LOAD_UNIT);
    }

    /**
     * cancel(false) does not interrupt the old task, so its background loop keeps running.
     * AsyncTask drops its later progress updates and calls onCancelled instead of onPostExecute,
     * so only the new task fills the adapter.
     */
    public static FavoritesLoader create(Context context, AppListAdapter adapter, LoadCallback callback) {
        if (currentTask != null) {
            currentTask.cancel(false);
        }
        currentTask = new FavoritesLoader(context, adapter, callback);
        return currentTask;
    }

    /**
     * Reads every favorites row, oldest first, with package and class names breaking ties on an
     * equal created_at. Returns an empty list when the table has no rows.
     */
    private List<ActivityItem> loadFavorites() {
        List<ActivityItem> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = new DatabaseHelper(context).getReadableDatabase();

            cursor = db.query("favorites", new String[]{"package_name", "class_name"},
                              null, null, null, null, "created_at asc, package_name asc, class_name asc");

            // moveToFirst returns false on an empty cursor, so the loop body never runs.
            boolean hasItem = cursor.moveToFirst();
            while (hasItem) {
                ActivityItem item = new ActivityItem();
                item.setPackageName(cursor.getString(0));
                item.setClassName(cursor.getString(1));
                items.add(item);
                hasItem = cursor.moveToNext();
            }
        } finally {
            // Whatever was opened is closed even when the query throws, the cursor before the
            // database.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return items;
    }

    @Override
    protected Throwable doInBackground(Void... args) {
        try {
            List<ActivityItem> items = loadFavorites();

            for (ActivityItem item : items) {
                PackageManager pkgMgr = context.getPackageManager();
                ActivityInfo actInfo;
                try {
                    // Only the activity lookup is held under SyncLock.LOCK; the label and icon
                    // loading below run outside it.
                    synchronized (SyncLock.LOCK) {
                        actInfo = pkgMgr.getActivityInfo(new ComponentName(item.getPackageName(), item.getClassName()), 0);
                    }
                    ApplicationInfo appInfo = actInfo.applicationInfo;
                    // Newlines are stripped so that multi-line labels become a single line.
                    item.setLabel(pkgMgr.getApplicationLabel(appInfo).toString().replaceAll("\n", ""));
                    item.setActivityLabel(actInfo.loadLabel(pkgMgr).toString().replaceAll("\n", ""));
                    item.setIconResource(appInfo.icon);
                    // When dynamic icons are enabled, only the icon resource id set above is kept
                    // and no bitmap is made here.
                    if (!LocaleUtils.isDynamicIconsEnabled()) {
                        Drawable drawable = pkgMgr.getApplicationIcon(appInfo);
                        if (drawable instanceof BitmapDrawable) {
                            item.setIcon(((BitmapDrawable)drawable).getBitmap());
                        } else {
                            // A drawable that is not a bitmap is drawn into a new bitmap.
                            // Intrinsic sizes of zero or below, such as -1 for a drawable with no
                            // fixed size, are raised to 1 because Bitmap.createBitmap rejects
                            // non-positive dimensions.
                            int w = drawable.getIntrinsicWidth();
                            w = w > 0 ? w : 1;
                            int h = drawable.getIntrinsicHeight();
                            h = h > 0 ? h : 1;
                            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                            Canvas c = new Canvas(b);
                            drawable.setBounds(0, 0, w, h);
                            drawable.draw(c);
                            item.setIcon(b);
                        }
                    }
                    item.setInstalled(true);
                } catch (PackageManager.NameNotFoundException e) {
                    // A component that is no longer installed still yields an item, with the
                    // unknown-app label, a placeholder icon and installed set to false.
                    item.setLabel(context.getString(R.string.label_unknown_app));
                    item.setIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_app_not_found)).getBitmap());
                    item.setInstalled(false);
                }

                pendingItems.add(item);
                // A batch is flushed each time it reaches exactly LOAD_UNIT. With 120 items this
                // publishes 50 and 50 here, and the remaining 20 after the loop.
                if (pendingItems.size() == LOAD_UNIT) {
                    // The batch is turned into an array before the list is cleared, so the
                    // published items do not depend on pendingItems being reused.
                    ActivityItem[] loadedItems = new ArrayList<>(pendingItems).toArray(new ActivityItem[0]);
                    pendingItems.clear();
                    publishProgress(loadedItems);
                }
            } // for(item:items)
            if (pendingItems.size() > 0) {
                ActivityItem[] loadedItems = new ArrayList<>(pendingItems).toArray(new ActivityItem[0]);
                pendingItems.clear();
                publishProgress(loadedItems);
            }
        } catch (Exception e) {
            // Any other exception ends the loop and becomes the task's result; batches already
            // published stay in the adapter.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Throwable error) {
        deliverResult(error);
    }

    @Override
    protected void onProgressUpdate(ActivityItem... items) {
        deliverProgress(items);
    }

    /**
     * On Honeycomb and later, plain execute() runs tasks one at a time on a shared serial
     * executor, so the thread pool is named to let this load run alongside other tasks. An
     * AsyncTask can be executed only once, so each reload needs a fresh create().
     */
    public void start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute((Void) null);
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
        }
    }
    protected void deliverResult(Throwable error) {
        super.onPostExecute(error);
        if (callback != null) {
            if (error == null) {
                // Completion reports whether the adapter now holds any rows, so an empty favorites
                // table gives false.
                callback.onLoadComplete(adapter.getCount() > 0);
            } else {
                callback.onLoadError(error);
            }
        }
    }

    protected void deliverProgress(ActivityItem... items) {
        super.onProgressUpdate(items);
        adapter.addItems(items);
    }

}
