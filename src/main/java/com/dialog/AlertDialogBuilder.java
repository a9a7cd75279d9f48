package com.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds a SimpleAlertDialog (support-v4) from the dialog options; the target is a support
 * fragment.
 */
public class AlertDialogBuilder extends DialogArgsBuilder {
	private Fragment target;

	@Override
	public DialogArgsBuilder setTarget(Object target) {
		// Anything but a support Fragment throws ClassCastException here; null passes the cast.
		this.target = (Fragment) target;
		return this;
	}

	@Override
	public Object getTarget() {
		return target;
	}

	/**
	 * The fragment's own cancelable flag is set too: DialogFragment applies it to the dialog.
	 */
	@Override
	public SimpleAlertDialog build() {
		Bundle args = buildArguments();
		SimpleAlertDialog fragment = new SimpleAlertDialog();
		fragment.setArguments(args);
		// Read from the Bundle the fragment keeps, so both agree.
		fragment.setCancelable(args.getBoolean("argCancelable"));
		fragment.setTargetFragment(target, 0);
		return fragment;
	}
}
