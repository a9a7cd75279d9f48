package com.dranetec.android.quickshortcut.app;

import android.preference.Preference;

import com.dialog.CommonDialogFragment;
import com.dialog.DialogBuilder;
import com.dranetec.android.quickshortcut.R;

/**
 * Asks for confirmation before clearing the disk cache; the fragment receives the answer under
 * request code 20002.
 */
class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment fragment;

	ClearCacheClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		CommonDialogFragment dialog = (CommonDialogFragment) new DialogBuilder().setTitle(R.string
				.pref_clear_disk_cache).setMessage(R.string.msg_confirm_clear_cache)
				.setPositiveText(android.R.string.ok).setNegativeText(android.R.string.cancel)
				.setRequestCode(20002)
				.setListener(fragment)
				.build();
		dialog.show(fragment.getFragmentManager(), "dialog");

		// Returns false, as the clear-history listener does.
		return false;
	}
}
