/*
 * Records a crash to a private file named crash_log, reads it back, and hands it to SendLogService
 * as a LogDetail. The file starts with three header lines: error type, timestamp and exception
 * class name. These are followed by the stack trace, the last log message and the action trace.
 * readCrashLog and checkOutOfMemory both depend on that line order. Default shared preferences
 * hold the cached WebView user agent, the show_icons switch and a crashed_by_oome flag.
 * disableIcons sets the flag and deleteCrashLog clears it.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.LogDetail;
import com.dranetec.android.quickshortcut.service.SendLogService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash Reporter
 */
public final class CrashReporter {

	private static final String TAG = CrashReporter.class.getSimpleName();

	public static String getTimestamp() {
		// Second precision on a 24-hour clock, in the device's default time zone and locale.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	public static void saveUserAgent(Context context) {
		// a WebView may only be created on the main thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return;
		}
		// The WebView is created only to read the platform's default user agent, which is then
		// stored under user_agent for getUserAgent.
		final WebView webview = new WebView(context);
		final WebSettings settings = webview.getSettings();
		final String agent = settings.getUserAgentString();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Editor editor = prefs.edit();
		editor.putString("user_agent", agent);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	public static void writeCrashLog(Context context, ErrorType errorType, Throwable e) {
		try {
			// MODE_PRIVATE replaces any earlier crash_log, so only the latest crash is kept.
			FileOutputStream out = context.openFileOutput("crash_log", Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			// Header lines one to three must stay in this order, because readCrashLog and
			// checkOutOfMemory read them by position.
			writer.append(errorType.name());
			writer.append("\n");
			writer.append(getTimestamp());
			writer.append("\n");
			writer.append(e.getClass().getCanonicalName());
			writer.append("\n");
			if (e != null) {
				e.printStackTrace(writer);
			}
			writer.append("\n");
			writer.append("Last log:\n");
			writer.append(AppLog.getLastMessage());
			writer.append("\n");
			writer.append("\n");
			writer.append("Actions:\n");
			writer.append(TraceLog.dump());
			writer.append("\n");
			writer.flush();
			writer.close(); // automatically calls flush();
		} catch (IOException ex) { /* ignore */ }
	}

	public static void sendLogDetail(Context context, LogDetail logDetail) {
		// show message
		Toast.makeText(context, R.string.msg_sending_logs, Toast.LENGTH_SHORT).show();
		// start service
		Intent service = new Intent(context, SendLogService.class);
		// The LogDetail travels as an intent extra under the key log, so it has to be serializable
		// or parcelable.
		service.putExtra("log", logDetail);
		context.startService(service);
	}

	/** Get cached user agent **/
	public static String getUserAgent(Context context) {
		// Returns an empty string until saveUserAgent has run on the main thread.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"user_agent", ""); // $NON-NLS-1$
	}

	public static void disableIcons(Context context) {
		AppLog.info(TAG, "Disabled showing icons");
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final Editor editor = prefs.edit();
		editor.putBoolean("show_icons", false);
		// Records that icons were switched off after an out-of-memory crash. deleteCrashLog
		// removes this flag but leaves show_icons false.
		editor.putBoolean("crashed_by_oome", true);
		editor.commit();
	}

	public static void sendCrashLog(Context context) {
		LogDetail logDetail = CrashReporter.readCrashLog(context);
		// The detail is sent even when the file could not be read, with whatever fields
		// readCrashLog managed to fill.
		CrashReporter.sendLogDetail(context, logDetail);
	}

	public static void deleteCrashLog(Context context) {
		context.deleteFile("crash_log");
		// reset crashed flag
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Editor editor = prefs.edit();
		editor.remove("crashed_by_oome");
		editor.commit();
	}

	public static boolean hasCrashLog(Context context) {
		boolean ret = false;
		// Scans the app's private file list instead of opening the file, so no exception handling
		// is needed.
		for(String fileName : context.fileList()) {
			if("crash_log".equals(fileName)) {
			    ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * If the file is missing or unreadable, the header fields stay null and log holds whatever
	 * lines were read before the failure. With no file at all, log is "".
	 */
	public static LogDetail readCrashLog(Context context) {
		LogDetail ret = new LogDetail();
		StringBuilder sb = new StringBuilder();
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.openFileInput("crash_log")));
			// The three header lines are consumed here. log gets everything after them, each line
			// ending in "\n".
			ret.logType = reader.readLine();
			ret.logCreatedAt = reader.readLine();
			ret.exception = reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			reader.close();
		} catch (Exception e) {
			AppLog.info(TAG, "Failed to getCrashLog");
		}
		ret.log = sb.toString();
		return ret;
	}

	/**
	 * Check if application has crashed with OOME
	 */
	public static boolean checkOutOfMemory(Context context) {
		boolean ret = false;
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.openFileInput("crash_log")));
			// Skips the first two header lines. The third holds the exception's canonical class
			// name, for example java.lang.OutOfMemoryError.
			reader.readLine(); // type
			reader.readLine(); // date
			String reasonClass = reader.readLine();
			// set flag when failed with OOME
			if (OutOfMemoryError.class.getCanonicalName().equals(reasonClass)) {
				ret = true;
				// A side effect of the check is that an out-of-memory crash also persists
				// show_icons=false and crashed_by_oome=true.
				CrashReporter.disableIcons(context);
			}
			reader.close();
		} catch (Exception e) {
			// ignore
		}
		// A missing or unreadable file leaves the result false.
		return ret;
	}
	
	public static boolean isCrashedByOome(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when the flag was never set or was removed by deleteCrashLog.
		return prefs.getBoolean("crashed_by_oome", false);
	}
}
