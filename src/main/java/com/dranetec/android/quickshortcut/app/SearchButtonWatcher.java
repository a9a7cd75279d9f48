/*
 * Watcher used when live filtering is off. It enables the search button only while the field holds
 * non-empty text.
 */
package com.dranetec.android.quickshortcut.app;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;

import com.dranetec.android.quickshortcut.R;

class SearchButtonWatcher extends FragmentTextWatcher {

	final BaseActivitiesFragment fragment;

	SearchButtonWatcher(BaseActivitiesFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (this.fragment.container != null) {
			Button searchButton = (Button) this.fragment.container.findViewById
					(R.id
					.search_button);
			searchButton.setEnabled(
					s != null && !TextUtils.isEmpty(s.toString()));
		}
	}
}
