/*
 * Keeps only the most recent log message in memory instead of writing to the system log. debug,
 * info, warn and error each build a timestamped line and overwrite lastMessage, while verbose
 * discards its input. isLoggable always returns false, which is what MemoryLogger checks before
 * logging.
 */
package com.dranetec.android.quickshortcut.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLog
{
    private static String lastMessage;
    /**
     * The fixed Japanese locale keeps the timestamp text independent of the device locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);

    public static boolean isLoggable()
    {
        return false;
    }

    public static String getLastMessage()
    {
        return lastMessage;
    }

    public static void debug(String tag, String msg)
    {
        formatAndStore(tag, msg, null);
    }

    /**
     * Verbose messages are dropped and never replace lastMessage.
     */
    public static void verbose(String tag, String msg)
    {
    }

    public static void info(String tag, String msg)
    {
        formatAndStore(tag, msg, null);
    }

    /**
     * The stored message is followed by the throwable's stack trace.
     */
    public static void warn(String tag, String msg, Throwable tr)
    {
        formatAndStore(tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr)
    {
        formatAndStore(tag, msg, tr);
    }

    /**
     * Builds "timestamp tag: msg", appends the throwable's full stack trace directly after the
     * message with no separator, then replaces lastMessage, so each call discards the previous
     * message.
     */
    private static void formatAndStore(String tag, String msg, Throwable tr)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(dateFormat.format(new Date()));
        sb.append(" ");
        sb.append(tag);
        sb.append(": ");
        sb.append(msg);
        if(tr != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.close();
            sb.append(sw.toString());
        }
        lastMessage = sb.toString();
    }
}
