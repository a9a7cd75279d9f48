package com.dranetec.android.quickshortcut.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.ErrorType;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One log report for SendLogService: type, time, exception class name and log text.
 */
public final class LogDetail implements Parcelable {

    public String logType;
    public String logCreatedAt;
    /**
     * Canonical name of the exception class; null for anonymous and local classes.
     */
    public String exception;
    public String log;

    public LogDetail() {
    }

    /**
     * Reads in the same order writeToParcel writes: logType, logCreatedAt, exception, log.
     */
    public LogDetail(Parcel src) {
	this.logType = src.readString();
	this.logCreatedAt = src.readString();
	this.exception = src.readString();
	this.log = src.readString();
    }

    // Same fields as a crash log written by CrashReporter.writeCrashLog, the log being the stack
    // trace.
    public LogDetail(ErrorType errorType, Throwable e) {
	this.logType = errorType.name();
	this.logCreatedAt = CrashReporter.getTimestamp();
	this.exception = e.getClass().getCanonicalName();
	StringWriter sw = new StringWriter();
	e.printStackTrace(new PrintWriter(sw));
	// The full stack trace, including causes, as printStackTrace prints it.
	this.log = sw.toString();
    }

    // Parcelable
    @Override
    public int describeContents() {
	// No file descriptors are written, so no flags.
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
	dst.writeString(this.logType);
	dst.writeString(this.logCreatedAt);
	dst.writeString(this.exception);
	dst.writeString(this.log);
    }

    /**
     * Parcel looks up this field by the name CREATOR; renaming it breaks unparceling.
     */
    public static final Parcelable.Creator<LogDetail> CREATOR = new LogDetailCreator();
}
