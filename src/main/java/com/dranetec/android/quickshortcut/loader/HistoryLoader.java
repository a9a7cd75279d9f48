/*
 * Builds the launch history list by reading the local database's histories table on a worker
 * thread, newest entry first, and resolving each stored component through the PackageManager.
 * Items reach the AppListAdapter in batches published from doInBackground and applied on the UI
 * thread by deliverProgress. The final outcome goes through deliverResult to the LoadCallback as
 * either completion or an error. create() cancels the previous history loader, and start() runs
 * the new one, logging each stage under TAG.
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
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.util.ArrayList;
import java.util.List;

public final class HistoryLoader extends AsyncTask<Void, ActivityItem, Throwable> {
    private final static String TAG = HistoryLoader.class.getSimpleName();
    // number of items delivered to the adapter per progress update
    private static final int LOAD_UNIT = 50;
    /**
     * The loader most recently returned by create(); replacing it cancels the older one so that
     * two loads never keep feeding the same list.
     */
    private static HistoryLoader currentTask;
    private Context context;
    private AppListAdapter adapter;
    private LoadCallback callback;
    private List<ActivityItem> pendingItems;

    private HistoryLoader(Context context, AppListAdapter adapter, LoadCallback callback) {
        this.context = context;
        this.adapter = adapter;
        this.callback = callback;
        this.pendingItems = new ArrayList<>(LOAD_UNIT);
    }

    /**
     * The earlier task is cancelled without interruption, so its loop may still finish in the
     * background, but AsyncTask no longer delivers its progress or onPostExecute.
     */
    public static HistoryLoader create(Context context, AppListAdapter adapter, LoadCallback callback) {
        if (currentTask != null) {
            currentTask.cancel(false);
        }
        currentTask = new HistoryLoader(context, adapter, callback);
        return currentTask;
    }

    /**
     * Returns the history rows newest first, with package then class name ordering rows that share
     * a created_at. Each item also keeps its created_at string. An empty table gives an empty
     * list.
     */
    private List<ActivityItem> loadHistory() {
        AppLog.info(TAG, "getActivityItemFromHistory() start");

        List<ActivityItem> items = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = new DatabaseHelper(context).getReadableDatabase();

            cursor = db.query("histories", new String[]{"package_name", "class_name", "created_at"},
                              null, null, null, null, "created_at desc, package_name asc, class_name asc");

            // On an empty cursor moveToFirst is false and the loop is skipped.
            boolean hasItem = cursor.moveToFirst();
            while (hasItem) {
                ActivityItem item = new ActivityItem();
                item.setPackageName(cursor.getString(0));
                item.setClassName(cursor.getString(1));
                item.setCreatedAt(cursor.getString(2));
                items.add(item);
                hasItem = cursor.moveToNext();
            }
        } finally {
            // Whatever was opened is closed in finally, cursor before database, whether or not the
            // query succeeds.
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
            List<ActivityItem> items = loadHistory();

            for (ActivityItem item : items) {
                PackageManager pkgMgr = context.getPackageManager();
                ActivityInfo actInfo;
                try {
                    // The shared SyncLock.LOCK monitor is held just for the component lookup, not
                    // for the label or icon work that follows.
                    synchronized (SyncLock.LOCK) {
                        actInfo = pkgMgr.getActivityInfo(new ComponentName(item.getPackageName(), item.getClassName()), 0);
                    }
                    ApplicationInfo appInfo = actInfo.applicationInfo;
                    // Label text has its newlines removed so that it stays on one line.
                    item.setLabel(pkgMgr.getApplicationLabel(appInfo).toString().replaceAll("\n", ""));
                    item.setActivityLabel(actInfo.loadLabel(pkgMgr).toString().replaceAll("\n", ""));
                    item.setIconResource(appInfo.icon);
                    // A bitmap is prepared here only when dynamic icons are off; otherwise the
                    // item carries just the icon resource id.
                    if (!LocaleUtils.isDynamicIconsEnabled()) {
                        Drawable drawable = pkgMgr.getApplicationIcon(appInfo);
                        if (drawable instanceof BitmapDrawable) {
                            item.setIcon(((BitmapDrawable)drawable).getBitmap());
                        } else {
                            // Icons that are not bitmaps are rendered onto a fresh ARGB_4444
                            // bitmap at their intrinsic size. A width or height of zero or less,
                            // such as -1, is clamped to 1, since Bitmap.createBitmap throws on
                            // non-positive sizes.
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
                    // If the recorded component no longer exists, the entry is kept with the
                    // unknown-app label, the not-found icon and installed set to false.
                    item.setLabel(context.getString(R.string.label_unknown_app));
                    item.setIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_app_not_found)).getBitmap());
                    item.setInstalled(false);
                }

                pendingItems.add(item);
                // Batches go out exactly when LOAD_UNIT items are pending. For 73 history rows,
                // one batch of 50 goes out here and 23 go out in the flush after the loop.
                if (pendingItems.size() == LOAD_UNIT) {
                    // The array is taken before clear() so that the published batch is separate
                    // from the list that keeps collecting items.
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
            // Failures other than a missing package stop the load and are returned to
            // onPostExecute; earlier batches remain in the adapter.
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

    public void start() {
        AppLog.info(TAG, "execute() start");
        // From Honeycomb on, execute() would queue behind other AsyncTasks on the serial executor,
        // so THREAD_POOL_EXECUTOR is used to run in parallel. Each instance may be started only
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute((Void) null);
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
        }
    }
    protected void deliverResult(Throwable error) {
        AppLog.info(TAG, "onPostExecute(Throwable) start");
        super.onPostExecute(error);
        if (callback != null) {
            if (error == null) {
                // Passes true only if the adapter ended up with at least one row.
                callback.onLoadComplete(adapter.getCount() > 0);
            } else {
                callback.onLoadError(error);
            }
        }
    }

    protected void deliverProgress(ActivityItem... items) {
        AppLog.info(TAG, "onProgressUpdate(ActivityItem...) start");
        super.onProgressUpdate(items);
        adapter.addItems(items);
    }

}
