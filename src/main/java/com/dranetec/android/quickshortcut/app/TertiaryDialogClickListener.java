package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

/**
 * Opens dialog 10003 and reports the click as handled.
 */
class TertiaryDialogClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	TertiaryDialogClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(10003);
		return true;
	}
}
