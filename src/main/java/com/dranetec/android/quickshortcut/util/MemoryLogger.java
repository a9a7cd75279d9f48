/*
 * Writes current heap use and heap size, in whole megabytes, to the verbose system log, but only
 * when AppLog.isLoggable allows it. That method always returns false.
 */
package com.dranetec.android.quickshortcut.util;

import android.util.Log;

public class MemoryLogger
{
    private static final String TAG = MemoryLogger.class.getSimpleName();

    public static void logMemoryUsage()
    {
        if(AppLog.isLoggable())
        {
            Runtime runtime = Runtime.getRuntime();
            // Integer division truncates; for example, 15,990,784 bytes divides to 15616 and then
            // to 15 MB.
            long totalMemory = runtime.totalMemory() / 1024L / 1024L;
            long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024L / 1024L;
            Log.v(TAG, "MEMORY: used: " + usedMemory + "[MB]" + " total:" + totalMemory + "[MB]");
        }
    }

}
