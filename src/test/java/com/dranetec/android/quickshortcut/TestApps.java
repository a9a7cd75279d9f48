package com.dranetec.android.quickshortcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helpers: other installed apps registered with Robolectric, and waiting for background work. */
public final class TestApps {

	private TestApps() {
	}

	/**
	 * Registers an installed app. Each activity is "ClassName=Label"; icon is a framework drawable id.
	 * apk, if given, names a test apk packed from src/test/apks (its resources and assets serve the app).
	 */
	public static PackageInfo install(String pkg, String label, int icon, String apk, String... activities) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		ai.icon = icon;
		ai.flags = ApplicationInfo.FLAG_INSTALLED;
		if (apk != null) {
			// The path is resolved against the working directory. Both source dirs point at the
			// same packed apk.
			ai.sourceDir = ai.publicSourceDir = new java.io.File("target/test-apks/" + apk + ".apk").getAbsolutePath();
		}
		pi.applicationInfo = ai;
		pi.activities = new ActivityInfo[activities.length];
		for (int i = 0; i < activities.length; i++) {
			// An entry without "=" throws ArrayIndexOutOfBoundsException. In "A=B=C" only "B"
			// becomes the label. The class is prefixed with the package: "InboxActivity" becomes
			// "com.example.mail.InboxActivity".
			String[] parts = activities[i].split("=");
			ActivityInfo info = new ActivityInfo();
			info.packageName = pkg;
			info.name = pkg + "." + parts[0];
			info.nonLocalizedLabel = parts[1];
			info.applicationInfo = ai;
			info.exported = true;
			pi.activities[i] = info;
		}
		shadowOf(context.getPackageManager()).installPackage(pi);
		return pi;
	}

	/** Idles the main looper until the condition holds (background threads deliver through it). */
	public static void waitFor(Callable<Boolean> condition) {
		// Waits at most 15 seconds. Each round runs the queued main-looper work first, then
		// checks, then sleeps 20 ms so background threads can post more.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out waiting");
	}

	/** The first ListView in the view tree, or null. */
	public static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// Depth-first in child order; a view that is not a ViewGroup ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	public static boolean visible(Activity activity, int id) {
		View v = activity.findViewById(id);
		// isShown() is false if the view or any ancestor is not visible.
		return v != null && v.isShown();
	}
}
