package com.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sends single-choice clicks to the factory's target when it is a ChoiceProvider; otherwise the
 * click has no effect.
 */
class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog builder;
	final int requestCode;
	
	ChoiceItemClickListener(DialogFactory factory, ArgsAlertDialog builder, int requestCode) {
		this.factory = factory;
		this.builder = builder;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int which, long id) {
		final Object target = factory.getTarget();
		if (target != null && target instanceof ChoiceProvider) {
			((ChoiceProvider) target).onChoiceClick(builder, requestCode, which);
		}
	}
	
}
