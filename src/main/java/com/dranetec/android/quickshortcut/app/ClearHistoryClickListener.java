/*
 * Clear-history preference handler that shows an OK/Cancel confirmation dialog targeted at
 * SettingsFragment under request code 20001.
 */
package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

import com.dialog.ArgsDialogBuilder;
import com.dialog.ArgsDialogFragment;
import com.dranetec.android.quickshortcut.R;

class ClearHistoryClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment fragment;

	ClearHistoryClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// The settings dialogs in this package each use their own request code (20001 here, 20002
		// for cache, 20004 for max histories), so their results can be told apart.
		ArgsDialogFragment dialog = (ArgsDialogFragment) new ArgsDialogBuilder().setTitleResId(R.string
				.pref_clear_history).setMessageResId(R.string.msg_confirm_clear_history)
				.setPositiveButtonResId(android.R.string.ok).setNegativeButtonResId(android.R.string.cancel)
				.setRequestCode(20001)
				.setTarget(fragment)
				.build();
		dialog.show(fragment.getFragmentManager(), "dialog");

		// Returns false, leaving the click reported as not handled.
		return false;
	}
}
