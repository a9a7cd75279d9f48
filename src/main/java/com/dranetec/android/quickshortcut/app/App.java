/*
 * Sets up process-wide state when the application starts. It saves crash report details, wraps the
 * existing default uncaught exception handler in a CrashHandler, then initializes the bitmap and
 * theme helpers with the application context. The static fields hold lists, a map of Theme values
 * and the current Theme, shared across the app.
 */
package com.dranetec.android.quickshortcut.app;

import android.app.Application;

import com.dranetec.android.quickshortcut.entity.Theme;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.ThemeInfoLoader;

import java.util.List;
import java.util.Map;

public class App extends Application {

    public static List shortcutItems;
    public static List recentShortcutItems;
    public static Map<String, Theme> iconMap;

    /*
     * Current theme setting
     */
    public static Theme theme;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.saveUserAgent(getApplicationContext());
        // The previous default handler is handed to CrashHandler rather than discarded.
        Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, ueh));
        BitmapUtils.init(getApplicationContext());
        ThemeInfoLoader.init(getApplicationContext());
    }

}
