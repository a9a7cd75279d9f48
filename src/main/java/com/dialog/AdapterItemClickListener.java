/*
 * Forwards a row click in an adapter-backed dialog to the factory's target, passing the dialog,
 * request code and clicked position.
 */
package com.dialog;

import android.view.View;
import android.widget.AdapterView;

class AdapterItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog dialog;
	final int requestCode;
	
	AdapterItemClickListener(DialogFactory factory, ArgsAlertDialog dialog, int requestCode) {
		this.factory = factory;
		this.dialog = dialog;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// The target is looked up at click time, not stored; if it is null or not an
		// AdapterProvider, the click does nothing.
		final Object target = factory.getTarget();
		if (target != null && target instanceof AdapterProvider) {
			((AdapterProvider) target).onItemClick(dialog, requestCode, which);
		}
	}
	
}
