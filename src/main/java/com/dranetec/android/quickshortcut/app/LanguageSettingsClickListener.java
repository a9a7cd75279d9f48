/*
 * Does the same stored-language lookup as the fragment listener, but for SettingsActivity's
 * managed dialogs. It records the matching row in selectedLanguageIndex and then shows
 * DIALOG_LANGUAGE.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.dranetec.android.quickshortcut.R;

class LanguageSettingsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	LanguageSettingsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences pref = activity.getPreferenceManager().getSharedPreferences();
		String lang = pref.getString(activity.getString(R.string.key_language), "");

		// determine selection
		int index = 0;
		String[] values = activity.getResources().getStringArray(R.array.value_languages);
		for (int i = 0; i < values.length; i++) {
			String value = values[i];
			if (lang.equals(value)) {
				index = i;
				break;
			}
		}

		// The dialog reads the index as its checked item when it is created.
		activity.selectedLanguageIndex = index;

		activity.showDialog(SettingsActivity.DIALOG_LANGUAGE);
		// Returning true marks the click as handled, so the preference does no default action of
		// its own.
		return true;
	}
}
