package com.dranetec.android.quickshortcut.util;

import com.dranetec.android.quickshortcut.entity.LogEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static, process-wide ring of the most recent trace entries; the list is not synchronized, so
 * calls are expected from a single thread.
 */
public final class TraceLog
{
    private static final String TAG = TraceLog.class.getSimpleName();

    private static List entries = new ArrayList(20);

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
        StackTraceElement stackTraceElementArray[] = Thread.currentThread().getStackTrace();
        // Evicts from the head until there is room, so at most 20 entries are kept, oldest dropped
        // first.
        for(; entries.size() >= 20; entries.remove(0)) { }
        LogEntry entry = new LogEntry(message);
        if(stackTraceElementArray != null && stackTraceElementArray.length > 0)
        {
            boolean flag = false;
            int i = 0;
            // Find the first frame that belongs to this app's package
            do
            {
                if(i >= stackTraceElementArray.length)
                    break;
                // Matching is by substring of the package name, so any class in this package or a
                // subpackage counts as an app frame.
                if(stackTraceElementArray[i].getClassName().indexOf(TraceLog.class.getPackage().getName()) >= 0)
                {
                    flag = true;
                    break;
                }
                i++;
            } while(true);
            // If no app frame is found, the entry keeps no tag or source and is still recorded.
            if(flag && (id = i) < stackTraceElementArray.length)
            {
                // Skip this class's own frames to reach the caller
                for(; id < stackTraceElementArray.length && stackTraceElementArray[id].getClassName().indexOf(TraceLog.class.getSimpleName()) >= 0; id++) { }

                if(id < stackTraceElementArray.length)
                {
                    entry.tag = stackTraceElementArray[id].getClassName();
                    entry.source = stackTraceElementArray[id].getMethodName();
                }
            }
        }
        entries.add(entry);
        AppLog.verbose(TAG, entry.toString());
    }

    /**
     * Each entry is followed by a newline, including the last; an empty log yields an empty
     * string.
     */
    public static String dump()
    {
        StringBuilder sb = new StringBuilder();
        if(entries != null)
        {
            Iterator it;
            for(it = entries.iterator(); it.hasNext(); sb.append("\n"))
            {
                LogEntry entry = (LogEntry)it.next();
                sb.append(entry.toString());
            }

        }
        return sb.toString();
    }
}
