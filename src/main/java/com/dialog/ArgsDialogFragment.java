/*
 * Builds its alert dialog in onCreateDialog from the fragment's arguments bundle, passing the
 * target fragment and the hosting activity to the shared DialogFactory logic as possible
 * providers.
 */
package com.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArgsDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new FragmentDialogFactory(this).createDialog(args, getTargetFragment(), getActivity());		
	}
	
}
