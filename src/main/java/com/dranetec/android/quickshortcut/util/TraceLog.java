/*
 * Keeps an in-memory ring of the 20 most recent trace entries. Each entry is tagged with the class
 * and method that called into TraceLog, found by scanning the current thread's stack. dump joins
 * the entries one per line. The list is a plain static ArrayList with no locking.
 */
package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.LogEntry;

import java.util.ArrayList;
import java.util.List;

public final class TraceLog
{
    private static final String TAG = TraceLog.class.getSimpleName();

    private static List<LogEntry> entries = new ArrayList<LogEntry>(20);

    private TraceLog()
    {
    }

    public static void logStarted()
    {
        log("Started");
    }

    public static void log(String message)
    {
        int id = 0;
        StackTraceElement stack[] = Thread.currentThread().getStackTrace();
        // Evicts the oldest entries first, so at most 20 remain after the add below.
        while(entries.size() >= 20)
            entries.remove(0);
        LogEntry entry = new LogEntry(message);
        if(stack != null && stack.length > 0)
        {
            boolean found = false;
            int i = 0;
            // Find the first frame that belongs to this app's package
            for(; i < stack.length; i++)
            {
                // The match is a substring test on the package name, so the first hit is normally
                // TraceLog's own frame. The loop below then skips frames whose class name contains
                // TraceLog; for a call through logStarted, both log and logStarted are skipped and
                // logStarted's caller is recorded.
                if(stack[i].getClassName().indexOf(TraceLog.class.getPackage().getName()) >= 0)
                {
                    found = true;
                    break;
                }
            }
            if(found && (id = i) < stack.length)
            {
                // Skip this class's own frames to reach the caller
                while(id < stack.length && stack[id].getClassName().indexOf(TraceLog.class.getSimpleName()) >= 0)
                    id++;

                // If no frame is left after skipping, the entry keeps the tag and source that
                // LogEntry's constructor gave it.
                if(id < stack.length)
                {
                    entry.tag = stack[id].getClassName();
                    entry.source = stack[id].getMethodName();
                }
            }
        }
        entries.add(entry);
        // AppLog.verbose discards its input, so entries exist only in this list.
        AppLog.verbose(TAG, entry.toString());
    }

    public static String dump()
    {
        StringBuilder sb = new StringBuilder();
        if(entries != null)
        {
            for(LogEntry entry : entries)
            {
                sb.append(entry.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
