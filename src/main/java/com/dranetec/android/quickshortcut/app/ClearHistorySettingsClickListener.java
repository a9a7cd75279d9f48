package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

/**
 * Opens the clear-history confirmation and reports the click as handled.
 */
class ClearHistorySettingsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	ClearHistorySettingsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Managed dialog: the activity builds it for this id on first show, then shows the same
		// instance.
		activity.showDialog(SettingsActivity.DIALOG_CONFIRM_CLEAR_HISTORY);
		return true;
	}
}
