/*
 * Relays a positive button press first to the factory's target and then to its context, each only
 * if it implements ButtonClickCallback, so both run when both qualify.
 */
package com.dialog;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
	final DialogFactory factory;
	final int requestCode;
	
	PositiveClickListener(DialogFactory factory, int requestCode) {
		this.factory = factory;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The target and context are fetched when pressed, and the DialogInterface is cast to
		// ArgsAlertDialog, so it must be a dialog made by DialogFactory.
		final Object target = factory.getTarget();
		if (target != null && target instanceof ButtonClickCallback) {
			((ButtonClickCallback)target).onPositiveClick((ArgsAlertDialog)dialog, requestCode, ((ArgsAlertDialog)dialog).getView());
		}
		if (factory.getContext() != null && factory.getContext() instanceof ButtonClickCallback) {
			((ButtonClickCallback)factory.getContext()).onPositiveClick((ArgsAlertDialog)dialog, requestCode, ((ArgsAlertDialog)dialog).getView());
		}
		
	}
	
}
