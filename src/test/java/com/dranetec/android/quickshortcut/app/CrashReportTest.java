/*
 * Exercises the crash-report path under Robolectric. crash() calls a CrashHandler directly so that
 * it saves a crash log. A fresh CreateActivity then shows the crash dialog, whose buttons either
 * start SendLogService or discard the log. Robolectric only records the started service, so send()
 * runs its intent handler by hand. The handler posts to a log server that startServer() launches
 * as a separate Java process, and readReceived() reads back the file the server was given. The
 * per-test server process is stopped in tearDown.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.entity.LogDetail;
import com.dranetec.android.quickshortcut.service.SendLogService;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.ErrorType;
import com.dranetec.android.quickshortcut.util.TraceLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * The cast to App in crash() means this test needs the application class to be App; otherwise
	 * it fails with ClassCastException.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects every throwable the CrashHandler forwards to the delegate handler built in crash().
	 */
	private final List<Throwable> passedOn = new ArrayList<>();
	/**
	 * Stays null unless startServer() ran, which is why tearDown checks it.
	 */
	private Process server;
	/**
	 * Deleted right after it is created, so it exists only once the server has written to it.
	 */
	private File received;

	/**
	 * Clears the animation library's pending animations so none carry into the next test, then
	 * waits for the server process to exit.
	 */
	@After
	public void tearDown() throws InterruptedException {
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	/** Job 15: a crash is saved, the next start offers it, Send posts it to the log server and deletes it. */
	@Test
	public void crashIsSavedOfferedAndSent() throws Exception {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// Waits until the app's latest log message ends with this marker before logging the test's
		// own line.
		TestApps.waitFor(() -> AppLog.getLastMessage().endsWith("mDiskCacheLock.notifyAll"));
		AppLog.info("Test", "last line before the crash");
		TraceLog.log("Pressed the crash button");
		String message = "test crash F\u00e4hre \u6e21\u3057\u8239"; // non-Latin text must arrive whole
		IllegalStateException crash = new IllegalStateException(message);
		crash(crash);
		// After saving, the handler still hands the throwable on to the delegate.
		assertEquals(crash, passedOn.get(0));

		LogDetail saved = CrashReporter.readCrashLog(app);
		assertEquals("CRASH", saved.logType);
		// Requires a timestamp shaped like yyyy/MM/dd HH:mm:ss.
		assertTrue(saved.logCreatedAt, saved.logCreatedAt.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("java.lang.IllegalStateException", saved.exception);
		// The saved log holds the stack trace, the last AppLog lines and the TraceLog actions.
		assertTrue(saved.log, saved.log.contains("IllegalStateException: " + message + "\n\tat "));
		assertTrue(saved.log, saved.log.contains("Last log:\n") && saved.log.contains("Test: last line before the crash"));
		assertTrue(saved.log, saved.log.contains("Actions:\n") && saved.log.contains("Pressed the crash button"));

		// The server must be listening and its URL stored before Send is clicked.
		startServer();
		AlertDialog dialog = startWithCrashDialog(app.getString(R.string.msg_crashed));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the toast has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.msg_sending_logs), ShadowToast.getTextOfLatestToast());
		// Robolectric only records the started service, so its work is run here.
		send(shadowOf(app).getNextStartedService());
		String report = readReceived();
		assertTrue(report, report.contains("\"log_type\":\"CRASH\"")
				&& report.contains("\"exception\":\"java.lang.IllegalStateException\"")
				&& report.contains(message) && report.contains("\"app_id\":\"com.dranetec.android.quickshortcut\""));
		// A successful post deletes the saved crash log.
		assertFalse(CrashReporter.hasCrashLog(app));
	}

	/** Job 15: an out-of-memory crash turns icons off and is worded so; Don't send deletes it and posts nothing. */
	@Test
	public void outOfMemoryCrashDiscarded() throws Exception {
		assertTrue(BitmapUtils.shouldShowIcons(app));
		crash(new OutOfMemoryError("test"));
		// An OutOfMemoryError turns icons off, and the off state is also stored in preferences.
		assertFalse(BitmapUtils.shouldShowIcons(app));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_icons", true));

		AlertDialog dialog = startWithCrashDialog(app.getString(R.string.msg_crashed_oome));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CrashReporter.hasCrashLog(app));
		// Don't send starts no service at all.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(BitmapUtils.shouldShowIcons(app));
	}

	/** Job 16 (send log): a load error posts a FAILED_TO_LOAD report; rejected and failed posts end quietly, the crash log kept. */
	@Test
	public void loadErrorReportAndFailedPosts() throws Exception {
		startServer();
		CrashReporter.sendLogDetail(app, new LogDetail(ErrorType.FAILED_TO_LOAD, new IOException("disk gone")));
		send(shadowOf(app).getNextStartedService());
		String report = readReceived();
		assertTrue(report, report.contains("\"log_type\":\"FAILED_TO_LOAD\"")
				&& report.contains("\"exception\":\"java.io.IOException\"") && report.contains("disk gone"));

		// A LogDetail with no fields set posts nothing. The received file stays unchanged, and the
		// service logs a null log type.
		send(new Intent(app, SendLogService.class).putExtra("log", new LogDetail()));
		assertEquals(report, readReceived());
		assertTrue(AppLog.getLastMessage(), AppLog.getLastMessage().endsWith("Finished sending log: null"));

		// With the server stopped, the post fails, yet the service still finishes and the crash
		// log stays on disk.
		server.destroy();
		server.waitFor();
		crash(new Error("no server"));
		send(new Intent(app, SendLogService.class).putExtra("log", CrashReporter.readCrashLog(app)));
		assertTrue(AppLog.getLastMessage(), AppLog.getLastMessage().endsWith("Finished sending log: CRASH"));
		assertEquals(report, readReceived());
		assertTrue(CrashReporter.hasCrashLog(app));
	}

	/**
	 * Calls uncaughtException directly on the test thread instead of throwing, so the test keeps
	 * running; the delegate lambda records what is passed on.
	 */
	private void crash(Throwable t) {
		new CrashHandler((App) app, (thread, ex) -> passedOn.add(ex)).uncaughtException(Thread.currentThread(), t);
		assertTrue(CrashReporter.hasCrashLog(app));
	}

	/**
	 * Starting CreateActivity while a crash log exists shows a dialog fragment tagged "dialog".
	 * This checks its message and both button labels before returning it.
	 */
	private AlertDialog startWithCrashDialog(String message) {
		CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		DialogFragment df = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog dialog = (AlertDialog) df.getDialog();
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(app.getString(R.string.label_send_log), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.label_dont_send_log), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		return dialog;
	}

	/** Runs the started service's work for the intent, as its worker thread would, then ends its thread. */
	private void send(Intent intent) throws Exception {
		// onHandleIntent is not public, so it is called through reflection. That makes the post
		// run synchronously on the test thread between create() and destroy().
		assertEquals(SendLogService.class.getName(), intent.getComponent().getClassName());
		ServiceController<SendLogService> controller = Robolectric.buildService(SendLogService.class, intent).create();
		Method handle = SendLogService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(controller.get(), intent);
		controller.destroy();
	}

	/**
	 * Binds port 0 so the OS picks a free port, closes the socket, and hands that number to the
	 * server.
	 */
	private void startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		received = File.createTempFile("logserver", ".txt");
		received.delete();
		// Uses the java launcher of the running JVM, with the server given as a single source
		// file.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/LogServer.java", String.valueOf(port), received.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls every 100 ms for up to 30 s. It fails early if the process has died or the time is
		// up.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				assertTrue("log server did not start", server.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
		// commit() writes synchronously, so the URL is in place before any post.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("log_server_url", "http://127.0.0.1:" + port + "/api/log").commit();
	}

	/**
	 * Returns an empty string when the server has written nothing.
	 */
	private String readReceived() throws IOException {
		return received.exists() ? new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8) : "";
	}
}
