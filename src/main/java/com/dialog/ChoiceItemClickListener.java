/*
 * Forwards a click on a single-choice row to the factory's target, passing the dialog, request
 * code and the index of the chosen row.
 */
package com.dialog;

import android.view.View;
import android.widget.AdapterView;

class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog dialog;
	final int requestCode;
	
	ChoiceItemClickListener(DialogFactory factory, ArgsAlertDialog dialog, int requestCode) {
		this.factory = factory;
		this.dialog = dialog;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// The target is fetched again on each click; if it is null or not a ChoiceProvider, the
		// click is ignored.
		final Object target = factory.getTarget();
		if (target != null && target instanceof ChoiceProvider) {
			((ChoiceProvider) target).onChoiceClick(dialog, requestCode, which);
		}
	}
	
}
