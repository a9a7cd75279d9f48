/*
 * Max-histories preference handler that opens a dialog with a custom view, targeted at
 * SettingsFragment under request code 20004.
 */
package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

import com.dialog.ArgsDialogBuilder;
import com.dialog.ArgsDialogFragment;
import com.dranetec.android.quickshortcut.R;

class MaxHistoriesClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment fragment;

	MaxHistoriesClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		ArgsDialogFragment dialog = (ArgsDialogFragment) new ArgsDialogBuilder().setTitleResId(R.string
				.pref_max_histories)
				.setUseView(true)
				.setRequestCode(20004)
				.setTarget(fragment)
				.setPositiveButtonResId(android.R.string.ok).setNegativeButtonResId(android.R.string.cancel)
				.build();
		dialog.show(fragment.getFragmentManager(), "dialog");

		// Unlike the clear-cache and clear-history handlers, this one returns true, marking the
		// click as handled.
		return true;
	}
}
