package com.dialog;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

/**
 * Builds an ArgsDialogFragment (android.app) from the dialog options; the target is a framework
 * fragment.
 */
public class ArgsDialogBuilder extends DialogArgsBuilder {
	private Fragment target;

	@Override
	public DialogArgsBuilder setTarget(Object target) {
		// Only a framework android.app.Fragment is accepted; a support Fragment throws
		// ClassCastException here.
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
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public ArgsDialogFragment build() {
		// android.app fragments exist from HONEYCOMB, hence the TargetApi mark; older callers must
		// not reach build.
		Bundle args = buildArguments();
		ArgsDialogFragment fragment = new ArgsDialogFragment();
		fragment.setArguments(args);
		fragment.setCancelable(args.getBoolean("argCancelable"));
		fragment.setTargetFragment(target, 0);
		return fragment;
	}
}
