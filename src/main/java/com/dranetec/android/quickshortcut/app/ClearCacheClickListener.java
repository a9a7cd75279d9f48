/*
 * Clear-cache preference handler that asks for confirmation in a dialog targeted at
 * SettingsFragment under request code 20002.
 */
package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

import com.dialog.ArgsDialogBuilder;
import com.dialog.ArgsDialogFragment;
import com.dranetec.android.quickshortcut.R;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment fragment;

	ClearCacheClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ArgsDialogFragment dialog = (ArgsDialogFragment) new ArgsDialogBuilder().setTitleResId(R.string
				.pref_clear_disk_cache).setMessageResId(R.string.msg_confirm_clear_cache)
				.setPositiveButtonResId(android.R.string.ok).setNegativeButtonResId(android.R.string.cancel)
				.setRequestCode(20002)
				.setTarget(fragment)
				.build();
		dialog.show(fragment.getFragmentManager(), "dialog");

		// Returns false, leaving the click reported as not handled.
		return false;
	}
}
