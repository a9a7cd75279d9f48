package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

/**
 * Opens dialog 10002 and reports the click as handled.
 */
class PrimaryDialogClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	PrimaryDialogClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(10002);
		return true;
	}
}
