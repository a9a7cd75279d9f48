/*
 * Applies the language saved in preferences to a context's resources and reports whether the
 * current language is Arabic. It also exposes fixed feature switches that BitmapUtils reads.
 */
package com.dranetec.android.quickshortcut.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dranetec.android.quickshortcut.R;

import java.util.Locale;

public final class LocaleUtils {

	/**
	 * Updates the activity's base context, so resources obtained through that context use the new
	 * locale.
	 */
	public static void applyLanguage(final Activity activity) {

		applyLocale(activity.getBaseContext());
	}

	public static boolean isDynamicIconsEnabled() {
		return true;
	}

	/**
	 * A null context gives false; otherwise the language code of the current resource
	 * configuration is compared with ar.
	 */
	public static boolean isArabic(final Context context) {
		if (context == null) {
			return false;
		}
		final String language = context.getResources().getConfiguration().locale
				.getLanguage();
		return "ar".equals(language);
	}

	@SuppressLint({ "NewApi", "DefaultLocale", "CommitPrefEdits" })
	private static void applyLocale(final Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		String localeCode = prefs.getString(
				context.getString(R.string.key_language), null);
		final Resources res = context.getResources();

		Locale locale = null;
		// With no saved code the system locale is applied and the JVM default is left unchanged; a
		// saved code also becomes the default locale.
		if (TextUtils.isEmpty(localeCode)) {
			locale = Resources.getSystem().getConfiguration().locale;
		} else {
			if (localeCode.indexOf("_") >= 0) {
				String subCodes[] = localeCode.split("_");
				// Example: "pt_BR" splits into "pt" and "BR". A trailing underscore such as "pt_"
				// gives one element, which falls back to the whole value below.
				if (subCodes.length > 1) {
					locale = new Locale(subCodes[0], subCodes[1]);
				}
			}

			// A code without an underscore, such as fr, goes straight to the single-argument
			// Locale.
			if (locale == null) {
				locale = new Locale(localeCode);
			}

			Locale.setDefault(locale);
		}

		// Only the locale is set on a new Configuration, which is then pushed into the context's
		// Resources.
		final Configuration config = new Configuration();
		config.locale = locale;

		res.updateConfiguration(config, null);
	}

	public static boolean isAsyncDecodeEnabled() {
		return true;
	}

	public static boolean isPreloadEnabled() {
		return false;
	}

}
