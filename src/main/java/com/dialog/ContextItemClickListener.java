/*
 * Forwards an adapter row click to the factory's context instead of its target, pairing with
 * adapters that the context itself created.
 */
package com.dialog;

import android.view.View;
import android.widget.AdapterView;

class ContextItemClickListener implements AdapterView.OnItemClickListener {
	final DialogFactory factory;
	final ArgsAlertDialog dialog;
	final int requestCode;
	
	ContextItemClickListener(DialogFactory factory, ArgsAlertDialog dialog, int requestCode) {
		this.factory = factory;
		this.dialog = dialog;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// Nothing is called unless the context, read at click time, is an AdapterProvider.
		if (factory.getContext() != null && factory.getContext() instanceof AdapterProvider) {
			((AdapterProvider) factory.getContext()).onItemClick(dialog, requestCode, which);
		}
	}
	
}
