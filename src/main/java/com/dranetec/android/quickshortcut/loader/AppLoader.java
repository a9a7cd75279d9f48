package com.dranetec.android.quickshortcut.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.SyncLock;

import java.util.List;

/**
 * Loads every activity of every installed package in the background and hands each one to
 * ItemSearchTask; the state is static so every list and search sees the one load.
 */
public final class AppLoader extends AsyncTask<Void, Void, Throwable> {
    private static final String TAG = AppLoader.class.getSimpleName();

    /**
     * Static and volatile: written by the background thread, read from the UI thread and every
     * loader instance.
     */
    private static volatile boolean running;
    private static volatile boolean loaded;
    private static volatile Throwable error;

    private Context context;
    private LoadCallback callback;

    private AppLoader(Context context, LoadCallback callback) {
        // The application context, so a finished activity is not held while the load runs.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static AppLoader load(Context context, LoadCallback callback) {
        return new AppLoader(context, callback);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isRunning() {
        return running;
    }

    public static Throwable getError() {
        return error;
    }

    /**
     * Runs on the UI thread. The state is running before onLoadStart starts the search, so the
     * search waits for the items instead of finding an empty holder.
     */
    @SuppressLint("NewApi")
    public void startLoading() {
        // A previous failure is cleared; loaded is left as it was.
        error = null;
        running = true;
        if (callback != null) {
            callback.onLoadStart();
        }
        // Before HONEYCOMB execute already runs tasks in parallel; from HONEYCOMB it is serial, so
        // the pool is named to avoid waiting behind other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute((Void) null);
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * Each item is handed over one step late, so the last one can be marked before the
     * search sees it.
     */
    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages;
            synchronized (SyncLock.LOCK) {
                packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            }
            ActivityItem previous = null;
            for (PackageInfo pi : packages) {
                if (pi.activities == null) {
                    continue;
                }
                // One label per package, with newlines removed, shared by all its activities.
                String appLabel = pm.getApplicationLabel(pi.applicationInfo).toString().replaceAll("\n", "");
                for (ActivityInfo ai : pi.activities) {
                    ActivityItem item = new ActivityItem();
                    item.setLabel(appLabel);
                    item.setActivityLabel(ai.loadLabel(pm).toString().replaceAll("\n", ""));
                    item.setPackageName(ai.packageName);
                    item.setClassName(ai.name);
                    item.setIconResource(ai.getIconResource());
                    if (previous != null) {
                        ItemSearchTask.addItem(previous);
                    }
                    previous = item;
                }
            }
            if (previous != null) {
                // With no activity at all nothing is marked last or added, though loaded still
                // becomes true.
                previous.setLast(true);
                ItemSearchTask.addItem(previous);
            }
            // Set only after every item is handed over; a failure leaves it unchanged.
            loaded = true;
        } catch (Exception e) {
            AppLog.error(TAG, "Failed to load activities", e);
            error = e;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Throwable result) {
        // Ends the state on the UI thread and wakes a search that is still waiting; the search
        // then takes what is left in its queue.
        running = false;
        ItemSearchTask.cancelCurrent();
        if (callback != null) {
            if (result == null) {
                callback.onLoadComplete(loaded);
            } else {
                callback.onLoadError(result);
            }
        }
    }
}
