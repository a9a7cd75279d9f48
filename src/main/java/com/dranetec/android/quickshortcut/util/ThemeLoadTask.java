/*
 * Loads an icon pack's icons for one theme on a background thread and caches the list through
 * ThemeInfoLoader under a key built from the theme's package name. On the UI thread it shows the
 * icon count in a TextView. The view is held weakly and is updated only while ThemeInfoLoader
 * still maps it to this task, so a view rebound to a newer task is left alone. On success the
 * theme also receives the entries and is marked as no longer loading.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.logic.IconPackLoader;
import com.dranetec.android.quickshortcut.entity.SortableItem;
import com.dranetec.android.quickshortcut.entity.Theme;

import java.lang.ref.WeakReference;
import java.util.List;

class ThemeLoadTask extends AsyncTask<Theme, Void, List<SortableItem>>
{
    private Context context;
    private final WeakReference<TextView> viewRef;
    /**
     * Set from the first parameter when the background work starts. Until then it is null, so
     * getThemePackageName returns null for a task that has not run yet.
     */
    private Theme theme;

    public ThemeLoadTask(Context context, TextView view)
    {
        this.context = context;
        viewRef = new WeakReference<TextView>(view);
    }

    public String getThemePackageName()
    {
        return theme != null ? theme.getPackageName() : null;
    }

    /**
     * Runs on the background thread and uses only params[0]; the cache write happens here too,
     * even if the result is never shown.
     */
    protected List<SortableItem> loadItems(Theme params[])
    {
        theme = params[0];
        List<SortableItem> entries = (new IconPackLoader(context)).loadIcons(theme.getPackageName());
        // The freshly loaded icons are cached under the theme's package name before they are
        // handed back.
        ThemeInfoLoader.putCachedList(ThemeInfoLoader.keyOf(theme.getPackageName()), entries);
        return entries;
    }

    protected void showResult(List<SortableItem> list)
    {
        if(!isCancelled() && list != null)
        {
            if(viewRef != null)
            {
                TextView textView = viewRef.get();
                // Only update the view if it is still bound to this task
                if(this == ThemeInfoLoader.getTaskFromView(textView) && textView != null)
                {
                    textView.setText(String.valueOf(list.size()));
                    // Theme state changes only together with the view update, so a cancelled or
                    // rebound task leaves the theme marked as loading even though its list was
                    // cached.
                    theme.setEntries(list);
                    theme.setLoading(false);
                }
            }
        }
    }

    @Override
    protected List<SortableItem> doInBackground(Theme... params)
    {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(List<SortableItem> list)
    {
        showResult(list);
    }
}
