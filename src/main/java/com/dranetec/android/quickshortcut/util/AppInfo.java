/*
 * Reads this app's own version name from the package manager.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo
{
    public static String getVersionName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try
        {
            // If the lookup throws NameNotFoundException, the exception is swallowed and the
            // empty-string default is returned instead.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException ignored) { }
        return versionName;
    }
}
