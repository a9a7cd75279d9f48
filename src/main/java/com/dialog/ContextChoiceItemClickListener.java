/*
 * Forwards a single-choice row click to the factory's context rather than its target, passing the
 * dialog, request code and chosen index.
 */
package com.dialog;

import android.view.View;
import android.widget.AdapterView;

class ContextChoiceItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog dialog;
	final int requestCode;
	
	ContextChoiceItemClickListener(DialogFactory factory, ArgsAlertDialog dialog, int requestCode) {
		this.factory = factory;
		this.dialog = dialog;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// The context is queried at click time and must implement ChoiceProvider; otherwise the
		// click is dropped.
		if (factory.getContext() != null && factory.getContext() instanceof ChoiceProvider) {
			((ChoiceProvider) factory.getContext()).onChoiceClick(dialog, requestCode, which);
		}
	}
	
}
