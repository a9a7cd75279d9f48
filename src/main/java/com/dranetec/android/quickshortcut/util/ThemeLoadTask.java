package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.logic.IconPackLoader;
import com.dranetec.android.quickshortcut.entity.Theme;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The view is held weakly so a finished load does not keep a discarded TextView alive.
 */
class ThemeLoadTask extends AsyncTask
{
    private Context context;
    private final WeakReference viewRef;
    private Theme theme;

    public ThemeLoadTask(Context context, TextView view)
    {
        this.context = context;
        viewRef = new WeakReference(view);
    }

    public String getThemeName()
    {
        return theme != null ? theme.getPackageName() : null;
    }

    /**
     * Runs on the background thread; only the first theme in the array is used, and an empty array
     * throws.
     */
    protected List loadItems(Theme params[])
    {
        theme = params[0];
        List entries = (new IconPackLoader(context)).loadIcons(theme.getPackageName());
        // The freshly loaded icons are cached under the theme's category before they are handed
        // back.
        StartupTasks.putCachedList(StartupTasks.keyOf(theme.getPackageName()), entries);
        return entries;
    }

    protected void showResult(List list)
    {
        if(!isCancelled() && list != null)
        {
            if(viewRef != null)
            {
                TextView textView = (TextView)viewRef.get();
                // Only update the view if it is still bound to this task
                if(this == StartupTasks.getTaskFromView(textView) && textView != null)
                {
                    textView.setText(String.valueOf(list.size()));
                    theme.setEntries(list);
                    theme.setLoading(false);
                }
            }
        }
    }

    protected Object doInBackground(Object aobj[])
    {
        return loadItems((Theme[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        showResult((List)obj);
    }
}
