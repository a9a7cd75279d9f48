package com.dranetec.android.quickshortcut.app;

import android.text.TextWatcher;

/**
 * Base of the keyword field's watchers; the callbacks they do not override do nothing.
 */
abstract class FragmentTextWatcher implements TextWatcher {

	/**
	 * The fragment argument is not stored; subclasses keep their own reference if they need it.
	 */
	FragmentTextWatcher(BaseActivitiesFragment fragment) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
