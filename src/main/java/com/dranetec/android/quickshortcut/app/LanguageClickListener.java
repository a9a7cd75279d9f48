/*
 * Opens the language picker for SettingsFragment. It reads the stored language code, finds its
 * position in value_languages and shows a single-choice ArgsDialog with that row checked. The
 * dialog carries request code 20003 and targets the fragment, so the fragment's createChoices
 * fills the rows and its onChoiceClick saves the pick.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.dialog.ArgsDialogBuilder;
import com.dialog.ArgsDialogFragment;
import com.dranetec.android.quickshortcut.R;

class LanguageClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settings;

	LanguageClickListener(SettingsFragment settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences pref = settings.getPreferenceManager().getSharedPreferences();
		// An unset key yields "", which matches no entry unless value_languages holds an empty
		// string.
		String lang = pref.getString(settings.getString(R.string.key_language), "");

		// determine selection
		int index = 0;
		String[] values = settings.getResources().getStringArray(R.array.value_languages);
		for (int i = 0; i < values.length; i++) {
			String value = values[i];
			if (lang.equals(value)) {
				index = i;
				break;
			}
		}

		ArgsDialogFragment dialog = (ArgsDialogFragment) new ArgsDialogBuilder()
				.setTitleResId(R.string.pref_language)
				.setSingleChoiceItem(index)
				.setNegativeButtonResId(android.R.string.cancel)
				.setRequestCode(20003)
				.setTarget(settings)
				.build();
		dialog.show(settings.getFragmentManager(), "dialog");
		return true;
	}
}
