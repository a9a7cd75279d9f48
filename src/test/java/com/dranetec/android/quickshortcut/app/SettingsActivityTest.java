/*
 * Builds SettingsActivity before each test, takes its SettingsFragment from the content frame, and
 * drives preferences by clicking them and working the dialogs they open. Results are read from the
 * stored preferences, the histories table, the latest toast and the helpers that read these
 * preferences. click and confirm both idle the main looper, so a dialog exists before it is
 * fetched and a button's handler has run before anything is checked. addHistory and historyCount
 * go straight to the database through DatabaseHelper. The default locale is captured when the test
 * object is created and restored after every test.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.SortPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Captured when the test object is created, before setUp or any test body runs.
	 */
	private final Locale locale = Locale.getDefault();
	private SettingsActivity activity;
	private SettingsFragment fragment;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/** Job 14, language: the stored language is checked; a choice is saved, the app restarts and applies it. */
	@Test
	public void language() {
		prefs.edit().putString("language", "en").commit();
		// The language dialog's ListView is found by searching its window's view tree; the stored
		// "en" shows as checked at position 1.
		ListView list = find(click("language").getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getCheckedItemPosition());
		// Choosing position 2 stores "ja".
		list.performItemClick(null, 2, 2);
		// Idling runs the click handler before the preference and the started intent are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("ja", prefs.getString("language", null));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The restart intent is only recorded, not followed, so the language is applied by hand
		// before the locale is checked.
		LocaleUtils.applyLanguage(activity);
		assertEquals("ja", activity.getResources().getConfiguration().locale.getLanguage());
	}

	/** Language rules: an empty value (system default) gives the system locale. */
	@Test
	public void languageRules() {
		prefs.edit().putString("language", "").commit();
		LocaleUtils.applyLanguage(activity);
		assertEquals(Resources.getSystem().getConfiguration().locale, activity.getResources().getConfiguration().locale);
	}

	/** Job 14, max histories: prefilled field, a valid value is saved and the history trimmed; the summary names the maximum. */
	@Test
	public void maxHistories() {
		// The summary text shows the upper bound 1000.
		assertTrue(fragment.findPreference("max_histories").getSummary().toString().contains("1000"));
		addHistory(6);
		// With no text the dialog is dismissed, so only the prefilled default "100" is read and
		// nothing is saved.
		assertEquals("100", enterMaxHistories(null));
		enterMaxHistories("4");
		// Six rows trimmed to four; waitFor polls until the saved value and the row count both
		// hold.
		TestApps.waitFor(() -> "4".equals(prefs.getString("max_histories", null)) && historyCount() == 4);
	}

	/** Max histories input rules: input past the maximum changes nothing; the maximum is taken and trims nothing. */
	@Test
	public void maxHistoriesInputRules() {
		addHistory(3);
		prefs.edit().putString("max_histories", "5").commit();
		// 1001 is one over the maximum: the field still showed "5", and the confirm leaves the
		// stored value alone.
		assertEquals("5", enterMaxHistories("1001"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", prefs.getString("max_histories", null));
		enterMaxHistories("1000");
		TestApps.waitFor(() -> "1000".equals(prefs.getString("max_histories", null)));
		// Exactly 1000 is accepted, and three rows stay because three is under the new limit.
		assertEquals(3, historyCount());
	}

	/** Job 14, clear history: after confirmation every row is gone and a toast says so. */
	@Test
	public void clearHistory() {
		addHistory(3);
		confirm(click("clear_history"));
		// Read straight after confirm, with no waiting: the rows are already gone once the looper
		// is idle.
		assertEquals(0, historyCount());
		assertEquals(activity.getString(R.string.msg_history_cleared), ShadowToast.getTextOfLatestToast());
	}

	/** Job 14, clear disk cache: after confirmation the cache-cleared toast shows. */
	@Test
	public void clearDiskCache() {
		confirm(click("clear_disk_cache"));
		String cleared = activity.getString(R.string.msg_cache_cleared);
		// Polled, since the toast appears only after the cache clear has finished.
		TestApps.waitFor(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 14, show icons and sort results: the check boxes switch what BitmapUtils and SortPrefs read. */
	@Test
	public void checkBoxes() {
		// Both check boxes start out enabled.
		assertTrue(BitmapUtils.shouldShowIcons(activity) && SortPrefs.isSortResultEnabled(activity));
		click("show_icons");
		click("sort_result");
		// One click on each turns both off; a second click on show_icons turns it back on.
		assertFalse(BitmapUtils.shouldShowIcons(activity) || SortPrefs.isSortResultEnabled(activity));
		click("show_icons");
		assertTrue(BitmapUtils.shouldShowIcons(activity));
	}

	/**
	 * Clicks the preference, idles the main looper so its dialog is shown, and returns the latest
	 * dialog, or null if the click opened none.
	 */
	private AlertDialog click(String key) {
		Preference preference = fragment.findPreference(key);
		preference.performClick(fragment.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the max histories dialog, returns the prefilled text, and confirms the given text if any. */
	private String enterMaxHistories(String text) {
		AlertDialog dialog = click("max_histories");
		// R.id.text is the number field inside the max histories dialog.
		EditText edit = (EditText) dialog.findViewById(R.id.text);
		String shown = edit.getText().toString();
		if (text != null) {
			edit.setText(text);
			confirm(dialog);
		} else {
			// Dismissing without the positive button saves nothing.
			dialog.dismiss();
		}
		return shown;
	}

	private void addHistory(int rows) {
		SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
		for (int i = 0; i < rows; i++) {
			// Positional insert into the three columns of histories: a timestamp that differs with
			// i, then a fixed package and class.
			db.execSQL("INSERT INTO histories VALUES (?, 'p', 'c')", new Object[] {"2014-01-0" + (i + 1) + " 10:00:00"});
		}
		db.close();
	}

	private int historyCount() {
		SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
		try {
			// Counts every row in histories; each call opens its own database handle and closes
			// it.
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "histories");
		} finally {
			db.close();
		}
	}

	/**
	 * Depth-first search from view, returning the first view of the given type in pre-order, or
	 * null if the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
