/*
 * Turns an incoming intent that carries an ActivityItem under the shortcutItem extra into an
 * explicit launch intent for that component. It then wraps the launch intent in a launcher
 * INSTALL_SHORTCUT intent together with the item's icon and label. createLaunchIntent asks the
 * package manager whether the target resolves as a MAIN activity; if it does, the matching action
 * and category are reused, and otherwise it falls back to VIEW. Package-manager queries run while
 * holding SyncLock.LOCK.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

import java.util.List;

public final class ShortcutHelper
{
    private static final String TAG = ShortcutHelper.class.getSimpleName();

    private ShortcutHelper()
    {
    }

    /**
     * Returns true when any activity resolved for the intent with MATCH_DEFAULT_ONLY has exactly
     * the given package and class name. The loop continues after a match only to log every
     * matching entry.
     */
    private static boolean isActivityMatched(Context context, Intent intent, String packageName, String className)
    {
        boolean matched;
        // Code elsewhere that synchronizes on the same shared lock cannot interleave with this
        // query.
        synchronized(SyncLock.LOCK) {
            matched = false;
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> matchedList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(matchedList != null && !matchedList.isEmpty())
            {
                AppLog.info(TAG, "Matched " + matchedList.size() + " activities");
                for (ResolveInfo resInfo : matchedList)
                    if(resInfo != null && resInfo.activityInfo != null && packageName.equals(resInfo.activityInfo.packageName) && className.equals(resInfo.activityInfo.name))
                    {
                        matched = true;
                        AppLog.info(TAG, "Matched: " + resInfo.activityInfo.packageName + "/" + resInfo.activityInfo.name + " for action: " + intent.getAction() + ", categories: " + intent.getCategories());
                    }

            }
        }
        return matched;
    }

    /**
     * The incoming intent must carry an ActivityItem under shortcutItem, because it is
     * dereferenced without a check. With a null context the MAIN check is skipped and VIEW is
     * used.
     */
    public static Intent createLaunchIntent(Context context, Intent intent)
    {
        ActivityItem item = intent.getParcelableExtra("shortcutItem");
        boolean isMainActivity = false;
        String action = null;
        String category = null;
        if (context != null) {
            AppLog.info(TAG, "Check main intent activity...");
            // LAUNCHER is tried before DEFAULT, so an activity matching both gets MAIN with the
            // LAUNCHER category.
            Intent[] intentsToCheck = new Intent[] {
                    new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"),
                    new Intent("android.intent.action.MAIN").addCategory("android.intent.category.DEFAULT")
            };
            for (Intent checkIntent : intentsToCheck) {
                isMainActivity = isActivityMatched(context, checkIntent, item.getPackageName(), item.getClassName());
                if (isMainActivity) {
                    action = checkIntent.getAction();
                    // Each check intent holds exactly one category, so the first array element is
                    // that category.
                    category = checkIntent.getCategories().toArray(new String[0])[0];
                    break;
                }
            }
        }
        Intent launchIntent = new Intent();
        if(isMainActivity)
        {
            AppLog.info(TAG, "This is a main activity");
            launchIntent.setAction(action);
            launchIntent.addCategory(category);
        } else {
            AppLog.info(TAG, "This is not a main activity");
            // Non-main activities get VIEW with no category. The explicit class name set below is
            // what selects the target.
            launchIntent.setAction("android.intent.action.VIEW");
        }
        launchIntent.setClassName(item.getPackageName(), item.getClassName());
        return launchIntent;
    }

    /**
     * createLaunchIntent reads the same shortcutItem extra, so the icon and label added here
     * belong to the component the launch intent targets. The caller still has to send the result
     * as a broadcast for a launcher to receive it.
     */
    public static Intent createShortcutInstallIntent(Context context, Intent intent)
    {
        Intent launchIntent = ShortcutHelper.createLaunchIntent(context, intent);
        ActivityItem item = intent.getParcelableExtra("shortcutItem");
        Intent shortcutInstallIntent = new Intent();
        shortcutInstallIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutInstallIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
        shortcutInstallIntent.putExtra("android.intent.extra.shortcut.ICON", item.getIcon());
        // The item's label becomes the shortcut label.
        shortcutInstallIntent.putExtra("android.intent.extra.shortcut.NAME", item.getLabel());
        return shortcutInstallIntent;
    }

}
