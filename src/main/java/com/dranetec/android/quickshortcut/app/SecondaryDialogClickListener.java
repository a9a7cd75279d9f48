package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

/**
 * Opens dialog 10005 and reports the click as handled.
 */
class SecondaryDialogClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	SecondaryDialogClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(10005);
		return true;
	}
}
