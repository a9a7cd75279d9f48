/*
 * Filters the activity groups read by GroupedAppLoader against a search query on a background
 * AsyncTask and adds the matching groups to a GroupedAppListAdapter in batches. The loader side
 * calls addGroup, which appends each group to a static holder shared by every task and offers it
 * to the current task's queue. collect filters a copy of the holder and then, while loading goes
 * on, takes newly offered groups from the queue. If loading has already ended, it filters the
 * holder alone. Callers get a task from start() and run it with launch(); finish then reports
 * completion or the loader's error to the callback.
 */
package com.dranetec.android.quickshortcut.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dranetec.android.quickshortcut.adapter.GroupedAppListAdapter;
import com.dranetec.android.quickshortcut.app.App;
import com.dranetec.android.quickshortcut.entity.ActivityGroup;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.MemoryLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public final class GroupSearchTask extends AsyncTask<Void, List<ActivityGroup>, Throwable> {
  private static final String TAG = GroupSearchTask.class.getSimpleName();
  /**
   * Every group added so far, kept across tasks, and also the lock that makes addGroup's
   * offer-and-add atomic against collect's clear-and-copy. A group added before the copy is
   * therefore in the copy, and one added after it reaches the current task through its queue.
   */
  private static List<ActivityGroup> holder = new ArrayList<ActivityGroup>();

  /**
   * The task that addGroup feeds; each start() call replaces it.
   */
  private static GroupSearchTask instance;

  private GroupedAppListAdapter adapter;
  private String query;
  private LoadCallback listener;
  private Thread worker;
  private LinkedBlockingQueue<ActivityGroup> queue;
  /**
   * Matching groups not yet published. A fresh list replaces it after each publish because the
   * published list is read later on the UI thread.
   */
  private List<ActivityGroup> pending;

  private GroupSearchTask(GroupedAppListAdapter adapter, String query, LoadCallback callback) {
    this.adapter = adapter;
    this.query = query;
    this.listener = callback;
    this.queue = new LinkedBlockingQueue<ActivityGroup>();
    this.pending = new ArrayList<ActivityGroup>(10);
  }

  /**
   * Cancels and interrupts the previous task, so it stops at its next isCancelled() check or
   * leaves its wait on the queue. The new task does not run until launch() is called.
   */
  public static GroupSearchTask start(GroupedAppListAdapter adapter, String query, LoadCallback callback) {
    if (instance != null) {
      instance.cancel(true);
    }
    instance = new GroupSearchTask(adapter, query, callback);
    return instance;
  }

  public static void cancelCurrent() {
    if (instance != null && instance.worker != null) {
      instance.worker.interrupt();
    }
  }

  public static void addGroup(ActivityGroup g) {
    synchronized (holder) {
      if (instance != null)
        instance.queue.offer(g);
      holder.add(g);
    }
  }

  /**
   * Every space-separated term must occur, case-insensitively, in the label or the component
   * string. For example, the query "cam pho" matches the label "Camera" with component
   * "com.x.photo". A null or empty query, or an item with a null label or component string, always
   * matches. Two spaces in a row give an empty term, which contains() accepts.
   */
  private boolean matches(ActivityItem item) {
    if (query != null && query.length() != 0) {
      if (item.getLabel() != null && item.getComponentString() != null) {
        boolean all = true;
        // full-width spaces count as separators too
        String[] items = query.replace("\u3000", " ").toLowerCase(Locale.ENGLISH).split(" ");

        for (String e : items) {
          all &= item.getLabel().toLowerCase(Locale.ENGLISH).contains(e)
              || item.getComponentString().toLowerCase(Locale.ENGLISH).contains(e);
        }
        return all;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  private void processGroup(ActivityGroup g) {
    g.clearEnabledItems();

    // Filtered items go into a new group, so the shared group in the holder keeps its full item
    // list for later queries.
    ActivityGroup clone = new ActivityGroup();
    clone.setItem(g.getItem());
    if (g.hasItems()) {
      List<ActivityItem> filtered = new ArrayList<ActivityItem>();
      for (ActivityItem item : g.getItems()) {
        if (matches(item)) {
          filtered.add(item);
        }
      }

      clone.setItems(filtered);
      if (filtered.size() > 0) {
        pending.add(clone);
        // With 25 matching groups, two batches of ten are published here and the last five by the
        // flush at the end of collect.
        if (pending.size() == 10) {
          publishProgress(pending);
          pending = new ArrayList<ActivityGroup>();
        }
      }
    }
  }

  protected Throwable collect(Void... param) {
    try {
      // Kept so that cancelCurrent() can interrupt this thread while it is blocked in
      // queue.take().
      this.worker = Thread.currentThread();

      // isRunning() is checked again after the copy in the while loop. If loading stops in
      // between, groups offered to the queue after the copy are still taken from it.
      if (GroupedAppLoader.isRunning()) {
        if (GroupedAppLoader.getError() != null) {
          return GroupedAppLoader.getError();
        }

        AppLog.info(TAG, "ActivityReader is running");
        ActivityGroup g;
        List<ActivityGroup> groups = new ArrayList<ActivityGroup>();
        synchronized (holder) {
          // what was queued so far is in the holder too: the copy takes it
          queue.clear();
          if (holder.size() > 0) {
            AppLog.info(TAG, "copy from holder");
            for (ActivityGroup pi : holder) {
              groups.add(pi);
            }
          } else {
            AppLog.info(TAG, "holder is empty");
          }
        }
        if (groups.size() > 0) {
          AppLog.info(TAG, "Filter holded groups");
          for (ActivityGroup group : groups) {
            if (isCancelled()) {
              return null;
            }
            if (GroupedAppLoader.getError() != null) {
              return GroupedAppLoader.getError();
            }
            processGroup(group);
          }
        }

        AppLog.info(TAG, "wait queue");
        try {
          // groups still queued when loading has ended were loaded too
          while (GroupedAppLoader.isRunning() || !queue.isEmpty()) {
            if (isCancelled()) {
              AppLog.info(TAG, "cancelled");
              return null;
            }
            if (GroupedAppLoader.getError() != null) {
              return GroupedAppLoader.getError();
            }
            // take() blocks until the loader offers another group. Only an interrupt, from
            // cancelCurrent() or from start() replacing this task, ends this wait early.
            g = queue.take();
            if (g != null) {
              processGroup(g);
              // isLast() marks the loader's final group, after which nothing more will be offered.
              if (g.isLast()) {
                // finished
                break;
              }
            } else {
              // finished
              break;
            }
          }
        } catch (InterruptedException e) {
          AppLog.info(TAG, "Interrupted");
          if (GroupedAppLoader.getError() != null) {
            return GroupedAppLoader.getError();
          }
          // woken when loading ended: what is still queued was loaded too
          for (ActivityGroup rest : queue) {
            processGroup(rest);
          }
        }
        AppLog.info(TAG, "finished");
      } else {
        // Loading has ended, so the holder is complete and is filtered under its lock without
        // using the queue.
        AppLog.info(TAG, "reader not running");
        if (GroupedAppLoader.getError() != null) {
          return GroupedAppLoader.getError();
        }
        synchronized (holder) {
          for (ActivityGroup group : holder) {
            MemoryLogger.logMemoryUsage();
            if (isCancelled()) {
              return null;
            }
            processGroup(group);
          }
        }
      }
      // Publishes the final partial batch of fewer than ten groups.
      if (pending.size() > 0) {
        publishProgress(pending);
      }
      return null;
    } catch (Exception e) {
      // Any exception clears App.shortcutItems and is returned so that finish passes it to
      // onLoadError.
      AppLog.error(TAG, "Exception", e);
      App.shortcutItems = null;
      return e;
    }
  }

  /**
   * Runs on the UI thread. A cancelled task reports nothing. Otherwise a null result reports
   * completion, with a flag for whether the adapter ended up holding any group.
   */
  protected void finish(Throwable result) {
    super.onPostExecute(result);
    worker = null;
    if (!isCancelled()) {
      if (result == null) {
        if (listener != null) {
          listener.onLoadComplete(adapter.getGroupCount() > 0);
        }
      } else {
        if (listener != null) {
          AppLog.error(TAG, "Error", result);
          listener.onLoadError(result);
        }
      }
    }
  }

  protected void deliverProgress(List<ActivityGroup>... values) {
    super.onProgressUpdate(values);
    // Batches that arrive after this task was cancelled, for example by a newer start(), never
    // reach the adapter.
    if (!isCancelled()) {
      if (values != null && values.length > 0) {
        adapter.addGroups(values[0]);
      }
    }
  }

  @SuppressLint("NewApi")
  public void launch() {
    // From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread pool
    // is therefore named explicitly so this task can run alongside other tasks.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      this.execute((Void) null);
    } else {
      this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }
  }

  @Override
  protected Throwable doInBackground(Void... param) {
    return this.collect(param);
  }

  @Override
  protected void onPostExecute(Throwable result) {
    this.finish(result);
  }

  @Override
  protected void onProgressUpdate(List<ActivityGroup>... values) {
    this.deliverProgress(values);
  }
}
