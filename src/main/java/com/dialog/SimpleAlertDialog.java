package com.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The support-v4 counterpart of ArgsDialogFragment.
 * Rebuilds the dialog from its arguments each time, using the target fragment and activity as
 * providers.
 */
public class SimpleAlertDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Called again on recreation, so the dialog always comes back from the saved arguments
		// alone.
		return new FragmentDialogFactory(this).createDialog(args, getTargetFragment(), getActivity());
	}

}
