/*
 * Builds and starts the app's outgoing intents: a feedback mail address, a device-info block for
 * support mail, plain-text shares of one activity or a list of them, market and web pages, and the
 * rate prompt. The rate prompt depends on two default SharedPreferences keys. creation_count is
 * bumped by incrementCreationCount, and reviewed is set by markReviewed when the user goes to the
 * market page through rateApp. Once reviewed is true, neither the counter nor the prompt advance
 * any further.
 */
package com.dranetec.android.quickshortcut.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.app.RateActivity;
import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.util.List;
import java.util.Locale;

public class IntentHelper
{
    private static final String TAG = IntentHelper.class.getSimpleName();

    /**
     * Recipient address for feedback mail, returned as a mailto URI for the caller to put into its
     * own intent.
     */
    public static Uri feedbackMailUri()
    {
        return Uri.parse("mailto:feedback@mail.example");
    }

    /**
     * Produces a header line holding a localized do-not-erase notice, then one "KEY: value" line
     * each for app version, model, product, OS release, SDK level, locale country and language,
     * display density and pixel size, and CPU ABI. A live Activity is required because the display
     * metrics come from its window manager.
     */
    public static String buildDeviceInfo(Activity activity)
    {
        Resources res = activity.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("----");
        sb.append(res.getString(R.string.msg_do_not_erase));
        sb.append("----\n");
        sb.append("APP VERSION: ").append(AppInfo.getVersionName(activity)).append("\n");
        sb.append("MODEL: ").append(Build.MODEL).append("\n");
        sb.append("PRODUCT: ").append(Build.PRODUCT).append("\n");
        sb.append("VERSION RELEASE: ").append(Build.VERSION.RELEASE).append("\n");
        sb.append("VERSION SDK INT: ").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("COUNTRY: ").append(Locale.getDefault().getCountry()).append("\n");
        sb.append("LANGUAGE: ").append(Locale.getDefault().getLanguage()).append("\n");
        // Metrics are read from the default display as this window sees it, so height and width
        // follow the current rotation.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sb.append("DENSITY: ").append(dm.density).append("\n");
        sb.append("HEIGHT PIXELS: ").append(dm.heightPixels).append("\n");
        sb.append("WIDTH PIXELS: ").append(dm.widthPixels).append("\n");
        sb.append("CPU ABI: ").append(Build.CPU_ABI).append("\n");
        return sb.toString();
    }

    /**
     * The review is committed before the market page opens, so the rate prompt stops appearing
     * even if starting the market intent throws.
     */
    public static void rateApp(Context context)
    {
        markReviewed(context);
        openOwnMarketPage(context);
    }

    /**
     * Sends a text/plain share with the item's label as title and subject. The body lists the
     * application label, activity label, package/class and a Play Store link built from the
     * package name, plus a footer with this app's name and version. The intent is started directly
     * rather than wrapped in a chooser, and any exception from startActivity reaches the caller.
     */
    public static void shareItemInfo(Context context, ActivityItem entry)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.addCategory("android.intent.category.DEFAULT");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TITLE", entry.getLabel());
        sendIntent.putExtra("android.intent.extra.SUBJECT", entry.getLabel());
        StringBuilder sb = new StringBuilder();
        sb.append("Application");
        sb.append(": ");
        sb.append(entry.getLabel());
        sb.append("\n");
        sb.append("Activity");
        sb.append(": ");
        sb.append(entry.getActivityLabel());
        sb.append("\n");
        sb.append("Package/Class");
        sb.append(": ");
        sb.append(entry.getPackageName());
        sb.append("/");
        sb.append(entry.getClassName());
        sb.append("\n");
        sb.append("Goole Play");
        sb.append(": https://play.google.com/store/apps/details?id=");
        sb.append(entry.getPackageName());
        sb.append("\n\n--\n");
        sb.append("This information is exported by ").append(context.getString(R.string.app_name)).append(" v").append(AppInfo.getVersionName(context)).append(".\nhttps://play.google.com/store/apps/details?id=com.dranetec.android.quickshortcut\n");
        sendIntent.putExtra("android.intent.extra.TEXT", sb.toString());
        context.startActivity(sendIntent);
    }

    /**
     * Opens the market details page for a package name, with the name appended as-is to the URI. A
     * null or empty name does nothing.
     */
    public static void openMarketPage(Context context, String name)
    {
        if(!TextUtils.isEmpty(name))
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + name));
            context.startActivity(intent);
        }
    }

    /**
     * Shares the list as comma-separated text: a header row, then one row per item with label,
     * activity label and package/class. Fields are written as-is between commas.
     */
    public static void shareActivityList(Context context, List<ActivityItem> entries)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.addCategory("android.intent.category.DEFAULT");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TITLE", "Activities");
        sendIntent.putExtra("android.intent.extra.SUBJECT", "Activities");
        StringBuilder sb = new StringBuilder();
        sb.append("Application");
        sb.append(",");
        sb.append("Activity");
        sb.append(",");
        sb.append("Package/Class");
        sb.append("\n");
        for(ActivityItem entry : entries)
        {
            sb.append(entry.getLabel());
            sb.append(",");
            sb.append(entry.getActivityLabel());
            sb.append(",");
            sb.append(entry.getPackageName());
            sb.append("/");
            sb.append(entry.getClassName());
            sb.append("\n");
        }
        sendIntent.putExtra("android.intent.extra.TEXT", sb.toString());
        context.startActivity(sendIntent);
    }

    /**
     * Decides whether to launch RateActivity. It does nothing for a null activity or once reviewed
     * is set. Otherwise it bumps creation_count and launches the prompt when the new count is 1 or
     * a multiple of 5, so on calls 1, 5, 10, 15 and so on. Launch failures are logged through
     * AppLog.warn, not thrown.
     */
    public static void promptReview(Activity activity)
    {
        if(activity == null)
        {
            AppLog.debug(TAG, "promptReview: activity is null");
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean isReviewed = prefs.getBoolean("reviewed", false);
            if(isReviewed)
                AppLog.debug(TAG, "promptReview: already reviewed");
            else
            {
                // The counter is incremented and committed first, so the read below sees the new
                // value. The default of 1 only applies if the key is still absent.
                incrementCreationCount(activity);
                int creationCount = prefs.getInt("creation_count", 1);
                if(creationCount == 1 || creationCount % 5 == 0)
                    try
                    {
                        Intent intent = new Intent(activity, RateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        AppLog.warn(TAG, "Exception while launching rate activity.", e);
                    }
            }
        }
    }

    public static void openOwnMarketPage(Context context)
    {
        openMarketPage(context, "com.dranetec.android.quickshortcut");
    }

    /**
     * Opens a market search with the query appended as-is. A null or empty query is ignored.
     */
    public static void openMarketSearch(Context context, String query)
    {
        if(!TextUtils.isEmpty(query))
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://search?q=" + query));
            context.startActivity(intent);
        }
    }

    /**
     * Adds one to creation_count, starting from 0 when the key is absent, unless reviewed is
     * already set. commit writes synchronously on the calling thread.
     */
    public static void incrementCreationCount(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isReviewed = prefs.getBoolean("reviewed", false);
        if(!isReviewed)
        {
            int creationCount = prefs.getInt("creation_count", 0);
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("creation_count", creationCount + 1);
            editor.commit();
        }
    }

    /**
     * Sets reviewed to true once; later calls find it set and write nothing. Nothing in this class
     * ever clears it.
     */
    public static void markReviewed(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isReviewed = prefs.getBoolean("reviewed", false);
        if(!isReviewed)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("reviewed", true);
            editor.commit();
        }
    }

    /**
     * Opens a fixed profile URL in whatever app handles VIEW for it; exceptions from startActivity
     * reach the caller.
     */
    public static void openGooglePlus(Context context)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://plus.google.com/u/0/000000000000000000000"));
        context.startActivity(intent);
    }

    public static void openTwitter(Context context)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://twitter.com/example_dev"));
        context.startActivity(intent);
    }
}
