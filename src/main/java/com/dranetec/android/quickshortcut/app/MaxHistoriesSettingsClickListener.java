package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

/**
 * Opens the history limit dialog and reports the click as handled.
 */
class MaxHistoriesSettingsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	MaxHistoriesSettingsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Activity.showDialog builds this dialog on first use and reuses the instance while the
		// activity lives.
		activity.showDialog(SettingsActivity.DIALOG_MAX_HISTORIES);
		return true;
	}
}
