package com.dranetec.android.quickshortcut.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.dranetec.android.quickshortcut.entity.ActivityGroup;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.SyncLock;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every installed package with its activities in the background and hands one group per
 * app to GroupSearchTask; the state is static so every list and search sees the one load.
 */
public final class GroupedAppLoader extends AsyncTask<Void, Void, Throwable> {
    private static final String TAG = GroupedAppLoader.class.getSimpleName();

    private static volatile boolean running;
    private static volatile boolean loaded;
    private static volatile Throwable error;

    private Context context;
    private LoadCallback callback;

    private GroupedAppLoader(Context context, LoadCallback callback) {
        // Only the application context is kept, so the task holds no activity while it runs in the
        // background.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static GroupedAppLoader load(Context context, LoadCallback callback) {
        return new GroupedAppLoader(context, callback);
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
     * search waits for the groups instead of finding an empty holder.
     */
    @SuppressLint("NewApi")
    public void startLoading() {
        error = null;
        running = true;
        if (callback != null) {
            callback.onLoadStart();
        }
        // From Honeycomb on, execute() runs tasks one after another; the thread pool keeps this
        // long load from queueing behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute((Void) null);
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * Each group is handed over one step late, so the last one can be marked before
     * the search sees it.
     */
    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages;
            // The package list is read under the shared SyncLock.LOCK, so it never overlaps other
            // code holding that lock.
            synchronized (SyncLock.LOCK) {
                packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            }
            ActivityGroup previous = null;
            for (PackageInfo pi : packages) {
                // Packages without activities get no group.
                if (pi.activities == null) {
                    continue;
                }
                // Newlines are stripped so the label stays on one line in the list.
                String appLabel = pm.getApplicationLabel(pi.applicationInfo).toString().replaceAll("\n", "");
                ActivityItem app = new ActivityItem();
                app.setLabel(appLabel);
                app.setPackageName(pi.packageName);
                app.setIconResource(pi.applicationInfo.icon);
                List<ActivityItem> items = new ArrayList<ActivityItem>();
                for (ActivityInfo ai : pi.activities) {
                    ActivityItem item = new ActivityItem();
                    // Every item carries the app's label; the activity's own label goes in
                    // activityLabel.
                    item.setLabel(appLabel);
                    item.setActivityLabel(ai.loadLabel(pm).toString().replaceAll("\n", ""));
                    item.setPackageName(ai.packageName);
                    item.setClassName(ai.name);
                    item.setIconResource(ai.getIconResource());
                    items.add(item);
                }
                ActivityGroup group = new ActivityGroup();
                group.setItem(app);
                group.setItems(items);
                if (previous != null) {
                    GroupSearchTask.addGroup(previous);
                }
                previous = group;
            }
            // With no package that has activities, no group is added and none is marked last.
            if (previous != null) {
                previous.setLast(true);
                GroupSearchTask.addGroup(previous);
            }
            // Set only after the whole loop finished; on an exception, loaded keeps its earlier
            // value and error is set instead.
            loaded = true;
        } catch (Exception e) {
            AppLog.error(TAG, "Failed to load activities", e);
            error = e;
        }
        // Null on success, which is how onPostExecute tells success from failure.
        return error;
    }

    @Override
    protected void onPostExecute(Throwable result) {
        // Ends the state on the UI thread and wakes a search that is still waiting; the search
        // then takes what is left in its queue.
        running = false;
        GroupSearchTask.cancelCurrent();
        if (callback != null) {
            if (result == null) {
                callback.onLoadComplete(loaded);
            } else {
                callback.onLoadError(result);
            }
        }
    }
}
