/*
 * Reads this app's version name and version code from the package manager, and can store the code
 * under version_code in default shared preferences. Each lookup falls back to its default (an
 * empty string or 0) when the package lookup throws NameNotFoundException.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class VersionUtil
{
    public static void saveVersionCode(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, and the stored value is 0 when the lookup failed.
        pref.edit().putInt("version_code", getVersionCode(context)).commit();
    }

    public static String getVersionName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String sVersion = "";
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sVersion = pi.versionName;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException ignored) { }
        return sVersion;
    }

    public static int getVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try
        {
            // GET_META_DATA only adds the metadata bundle; versionCode is filled in without it.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pi.versionCode;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException ignored) { }
        return versionCode;
    }
}
