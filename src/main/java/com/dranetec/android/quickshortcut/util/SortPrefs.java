/*
 * Reads sorting preferences. isEnabled always returns false whatever the context.
 * isSortResultEnabled reads the sort_result flag from default shared preferences, which is true
 * until it is stored as false.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SortPrefs
{
    public static boolean isEnabled(Context context)
    {
        return false;
    }

    public static boolean isSortResultEnabled(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("sort_result", true);
    }
}
