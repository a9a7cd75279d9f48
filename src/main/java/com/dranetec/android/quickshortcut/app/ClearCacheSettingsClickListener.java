package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

/**
 * Opens the clear-cache confirmation and reports the click as handled.
 */
class ClearCacheSettingsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	ClearCacheSettingsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Activity.showDialog creates the dialog through onCreateDialog the first time and reuses
		// it afterwards.
		activity.showDialog(SettingsActivity.DIALOG_CONFIRM_CLEAR_DISK_CACHE);
		return true;
	}
}
