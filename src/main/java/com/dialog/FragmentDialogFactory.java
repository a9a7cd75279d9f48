package com.dialog;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

/**
 * Factory for dialogs kept in a DialogFragment (framework or support-v4).
 * The fragment's activity is the context and its target fragment the target; both are looked up
 * at each call, so a target set again after recreation is the one called back.
 */
class FragmentDialogFactory extends DialogFactory {
	/**
	 * Exactly one of the two fields is set, by the constructor used; the other stays null.
	 */
	final Fragment fragment;
	final android.support.v4.app.Fragment supportFragment;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	FragmentDialogFactory(Fragment fragment) {
		this.fragment = fragment;
		this.supportFragment = null;
	}

	FragmentDialogFactory(android.support.v4.app.Fragment fragment) {
		this.fragment = null;
		this.supportFragment = fragment;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Context getContext() {
		// Null while the fragment is not attached to an activity.
		return fragment != null ? fragment.getActivity() : supportFragment.getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Object getTarget() {
		// Null when no target fragment was set.
		return fragment != null ? fragment.getTargetFragment() : supportFragment.getTargetFragment();
	}

}
