package com.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sends list item clicks to the factory's context when it is an AdapterProvider, so an activity
 * can handle them itself.
 */
class ContextItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog builder;
	final int requestCode;
	
	ContextItemClickListener(DialogFactory factory, ArgsAlertDialog builder, int requestCode) {
		this.factory = factory;
		this.builder = builder;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int which, long id) {
		if (factory.getContext() != null && factory.getContext() instanceof AdapterProvider) {
			((AdapterProvider) factory.getContext()).onItemClick(builder, requestCode, which);
		}
	}
	
}
