package com.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sends single-choice clicks to the factory's context when it is a ChoiceProvider, mirroring
 * ContextItemClickListener.
 */
class ContextChoiceItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog builder;
	final int requestCode;
	
	ContextChoiceItemClickListener(DialogFactory factory, ArgsAlertDialog builder, int requestCode) {
		this.factory = factory;
		this.builder = builder;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int which, long id) {
		if (factory.getContext() != null && factory.getContext() instanceof ChoiceProvider) {
			((ChoiceProvider) factory.getContext()).onChoiceClick(builder, requestCode, which);
		}
	}
	
}
