package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** Job 17: the about screen shows icon, version and copyright; its four buttons send their intents. */
	@Test
	public void aboutScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ImageView icon = (ImageView) about.findViewById(R.id.icon);
		// getCreatedFromResId proves the drawable was loaded from the launcher icon resource
		// rather than just any image.
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("1.0", text(about, R.id.version_name));
		assertEquals("Copyright \u00a9 Dranetec. All rights reserved.", text(about, R.id.copyright));

		about.findViewById(R.id.button_rate_this_app).performClick();
		assertEquals("market://details?id=com.dranetec.android.quickshortcut", shadowOf(about).getNextStartedActivity().getDataString());
		// Rating also stores "reviewed" in the default preferences; the false default means only a
		// real write makes this pass.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("reviewed", false));

		about.findViewById(R.id.button_report).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals(about.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// endsWith lets the body begin with other text, but the device info from IntentHelper must
		// close it.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(IntentHelper.buildDeviceInfo(about)));

		about.findViewById(R.id.button_view_profile_on_google_plus).performClick();
		assertEquals("https://plus.google.com/u/0/000000000000000000000", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.button_view_profile_on_twitter).performClick();
		Intent twitter = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://twitter.com/example_dev", twitter.getDataString());
	}

	/** Job 17: the licence screen lists the libraries, then one divider, title and licence text each. */
	@Test
	public void licenseScreen() {
		LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		LinearLayout content = (LinearLayout) license.findViewById(R.id.content);
		int[][] libraries = {
				{R.string.software_vpi, R.string.license_vpi}, {R.string.software_abs, R.string.license_abs},
				{R.string.software_noa, R.string.license_noa}, {R.string.software_roboto, R.string.license_roboto},
				{R.string.software_androidicons, R.string.license_androidicons},
				{R.string.software_actionbarstylegenerator, R.string.license_actionbarstylegenerator},
				{R.string.software_androidholocolors, R.string.license_androidholocolors},
				{R.string.software_aosp, R.string.license_aosp}, {R.string.software_sad, R.string.license_sad}};
		// Two leading children plus three per library: with these nine libraries, 29 children.
		assertEquals(2 + 3 * libraries.length, content.getChildCount());
		assertEquals(html(license.getString(R.string.msg_license)), ((TextView) content.getChildAt(0)).getText().toString());
		String bullets = ((TextView) content.getChildAt(1)).getText().toString();
		for (int i = 0; i < libraries.length; i++) {
			String name = license.getString(libraries[i][0]);
			// The failure message prints the whole bullet text; each name must follow the bullet
			// character.
			assertTrue(bullets, bullets.contains("\u30fb" + name));
			// Library i occupies children 2+3i to 4+3i: the first library uses 2, 3 and 4, the
			// ninth uses 26, 27 and 28, the last children.
			assertFalse(content.getChildAt(2 + 3 * i) instanceof TextView);
			assertEquals(name, ((TextView) content.getChildAt(3 + 3 * i)).getText().toString());
			TextView text = (TextView) content.getChildAt(4 + 3 * i);
			assertEquals(html(license.getString(libraries[i][1])), text.getText().toString());
			// The greedy ".* " removes everything through the last space, so "a b c" leaves "c";
			// that last word must be the first link in the text.
			assertEquals(license.getString(libraries[i][1]).replaceAll(".* ", ""), text.getUrls()[0].getURL());
		}
	}

	/**
	 * Reads a TextView's current text as a plain string.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Html.fromHtml drops markup, so comparisons use the displayed text, not the raw resource
	 * string.
	 */
	private static String html(String s) {
		return Html.fromHtml(s).toString();
	}
}
