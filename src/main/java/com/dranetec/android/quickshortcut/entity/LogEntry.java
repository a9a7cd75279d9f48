/*
 * A log record stamped with the time it was created. toString renders the record as the formatted
 * time followed by tag, source and message, skipping whichever of these is null.
 */
package com.dranetec.android.quickshortcut.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntry {

    /**
     * One formatter shared by every entry: Japanese locale, 24-hour clock, seconds precision.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
    public Date timestamp;
    public String message;
    public String source;
    public String tag;

    public LogEntry() {
	this.timestamp = new Date();
    }

    public LogEntry(String message) {
	this();
	this.message = message;
    }

    /**
     * With tag "UI", no source and message "done", the result is the formatted time, then " UI:
     * done". A missing part drops its ": " separator as well.
     */
    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append(dateFormat.format(timestamp));
	sb.append(" ");

	if (tag != null) {
	    sb.append(tag);
	    sb.append(": ");
	}

	if (source != null) {
	    sb.append(source);
	    sb.append(": ");
	}

	if (message != null) {
	    sb.append(message);
	}
	return sb.toString();
    }
}
