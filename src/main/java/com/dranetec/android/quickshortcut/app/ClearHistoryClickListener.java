package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

import com.dialog.CommonDialogFragment;
import com.dialog.DialogBuilder;
import com.dranetec.android.quickshortcut.R;

/**
 * Asks for confirmation before clearing history; the fragment receives the answer under request
 * code 20001.
 */
class ClearHistoryClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment fragment;

	ClearHistoryClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		CommonDialogFragment dialog = (CommonDialogFragment) new DialogBuilder().setTitle(R.string
				.pref_clear_history).setMessage(R.string.msg_confirm_clear_history)
				.setPositiveText(android.R.string.ok).setNegativeText(android.R.string.cancel)
				.setRequestCode(20001)
				.setListener(fragment)
				.build();
		dialog.show(fragment.getFragmentManager(), "dialog");

		// Returns false even though the dialog was shown, so the click is not reported as handled.
		return false;
	}
}
