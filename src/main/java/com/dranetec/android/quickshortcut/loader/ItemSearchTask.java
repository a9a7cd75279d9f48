/*
 * Searches single ActivityItems read by AppLoader for a query on a background AsyncTask and adds
 * matches to an AppListAdapter in batches of fifty. addItem feeds a static holder shared across
 * tasks and the current task's queue under one lock. collect filters a copy of the holder and then
 * drains the queue while loading continues, or, once loading has ended, filters the holder alone.
 * Callers obtain the task through start(), run it with launch(), and get the outcome through the
 * LoadCallback.
 */
package com.dranetec.android.quickshortcut.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dranetec.android.quickshortcut.adapter.AppListAdapter;
import com.dranetec.android.quickshortcut.app.App;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.MemoryLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public final class ItemSearchTask extends AsyncTask<Void, ActivityItem, Throwable> {
  private static final String TAG = ItemSearchTask.class.getSimpleName();
  /**
   * All items added so far; its monitor keeps addItem's offer-and-add atomic against collect's
   * queue clear and holder copy.
   */
  private static List<ActivityItem> holder = new ArrayList<ActivityItem>();

  private static ItemSearchTask instance;

  private AppListAdapter adapter;
  private String query;
  private LoadCallback listener;
  private Thread worker;
  private LinkedBlockingQueue<ActivityItem> queue;
  /**
   * Matches awaiting publication; flushed at fifty and once more when collect ends.
   */
  private List<ActivityItem> pending;

  private ItemSearchTask(AppListAdapter adapter, String query, LoadCallback callback) {
    this.adapter = adapter;
    this.query = query;
    this.listener = callback;
    this.queue = new LinkedBlockingQueue<ActivityItem>();
    this.pending = new ArrayList<ActivityItem>(50);
  }
  
  /**
   * cancel(true) also interrupts the previous task, so one blocked in queue.take() ends too.
   */
  public static ItemSearchTask start(AppListAdapter adapter, String query, LoadCallback callback) {
    if (instance != null) {
      instance.cancel(true);
    }
    instance = new ItemSearchTask(adapter, query, callback);
    return instance;
  }
  
  public static void cancelCurrent() {
    if (instance != null && instance.worker != null) {
      instance.worker.interrupt();
    }
  }

  /**
   * Offering under the holder lock means an item added after collect copied the holder reaches the
   * current task only through its queue.
   */
  public static void addItem(ActivityItem item) {
    synchronized (holder) {
      if (instance != null)
        instance.queue.offer(item);
      holder.add(item);
    }
  }

  /**
   * Each term of the query, split on spaces, must appear in the lowercased label or component
   * string. For example, "mail set" matches label "Mail" with component "com.a.settings" but not
   * label "Mail" with component "com.a.inbox". A null or empty query, or a null label or component
   * string, always matches.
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

  private void processItem(ActivityItem item){
      if (matches(item)) {
        pending.add(item);
        // Items are sent as an array copy, so replacing pending afterwards leaves the published
        // batch untouched. For example, 120 matches give two batches of fifty here and twenty at
        // the end.
        if (pending.size() == 50) {
          publishProgress(pending.toArray(new ActivityItem[0]));
          pending = new ArrayList<ActivityItem>();
        }
      }
  }

  protected Throwable collect(Void... param) {
    try {
      // Recorded so that cancelCurrent() can interrupt a wait in queue.take().
      this.worker = Thread.currentThread();

      if (AppLoader.isRunning()) {
        if (AppLoader.getError() != null) {
          return AppLoader.getError();
        }

        AppLog.info(TAG, "ApplicationReader is running");
        ActivityItem item;
        List<ActivityItem> items = new ArrayList<ActivityItem>();
        synchronized (holder) {
          // what was queued so far is in the holder too: the copy takes it
          queue.clear();
          if (holder.size() > 0) {
            AppLog.info(TAG, "copy from holder");
            for (ActivityItem pi : holder) {
              items.add(pi);
            }
          } else {
            AppLog.info(TAG, "holder is empty");
          }
        }
        if (items.size() > 0) {
          AppLog.info(TAG, "Filter holded apps");
          for (ActivityItem pi : items) {
            if (isCancelled()) {
              return null;
            }
            if (AppLoader.getError() != null) {
              return AppLoader.getError();
            }
            processItem(pi);
          }
        }

        AppLog.info(TAG, "wait queue");
        try {
          // items still queued when loading has ended were loaded too
          while (AppLoader.isRunning() || !queue.isEmpty()) {
            if (isCancelled()) {
              AppLog.info(TAG, "cancelled");
              return null;
            }
            if (AppLoader.getError() != null) {
              return AppLoader.getError();
            }
            // Blocks until addItem offers another item or this thread is interrupted.
            item = queue.take();
            if (item != null) {
              processItem(item);
              // The loader marks its final item with isLast(), so no further item is waited for.
              if (item.isLast()) {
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
          if (AppLoader.getError() != null) {
            return AppLoader.getError();
          }
          // woken when loading ended: what is still queued was loaded too
          for (ActivityItem rest : queue) {
            processItem(rest);
          }
        }
        AppLog.info(TAG, "finished");
      } else {
        // AppLoader has stopped, so the holder already holds every item and is filtered directly
        // under its lock.
        AppLog.info(TAG, "reader not running");
        if (AppLoader.getError() != null) {
          return AppLoader.getError();
        }
        synchronized (holder) {
          for (ActivityItem item : holder) {
            MemoryLogger.logMemoryUsage();
            if (isCancelled()) {
              return null;
            }
            processItem(item);
          }
        }
      }
      // Publishes the remaining matches that did not fill a batch of fifty.
      if (pending.size() > 0) {
        publishProgress(pending.toArray(new ActivityItem[0]));
      }
      return null;
    } catch (Exception e) {
      AppLog.error(TAG, "Exception", e);
      // On any exception, App.recentShortcutItems is cleared and the exception is returned as the
      // task result.
      App.recentShortcutItems = null;
      return e;
    }
  }

  /**
   * Runs on the UI thread. When not cancelled, it reports either completion, with whether the
   * adapter has any items, or the returned error.
   */
  protected void finish(Throwable result) {
    super.onPostExecute(result);
    worker = null;
    if (!isCancelled()) {
      if (result == null) {
        if (listener != null) {
          listener.onLoadComplete(adapter.getCount() > 0);
        }
      } else {
        if (listener != null) {
          listener.onLoadError(result);
        }
      }
    }
  }

  protected void deliverProgress(ActivityItem... values) {
    super.onProgressUpdate(values);
    // Drops batches from a cancelled task so its results do not mix with those of a newer search.
    if (!isCancelled()) {
      if (values != null && values.length > 0) {
        adapter.addItems(values);
      }
    }
  }

  @SuppressLint("NewApi")
  public void launch() {
    // Honeycomb and later serialise execute(), so the thread pool executor is requested explicitly
    // to run this task in parallel.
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
  protected void onProgressUpdate(ActivityItem... values) {
    this.deliverProgress(values);
  }
}
