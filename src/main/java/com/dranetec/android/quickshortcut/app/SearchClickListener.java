/*
 * Search button handler that copies the field's text into the fragment's keyword and reloads. An
 * empty field is ignored, so the stored keyword and list stay as they were.
 */
package com.dranetec.android.quickshortcut.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dranetec.android.quickshortcut.util.TraceLog;

class SearchClickListener implements View.OnClickListener {

	final BaseActivitiesFragment fragment;
	final EditText searchField;

	SearchClickListener(BaseActivitiesFragment fragment, EditText searchField) {
		this.fragment = fragment;
		this.searchField = searchField;
	}

	@Override
	public void onClick(View view) {
		TraceLog.log("Search clicked");
		CharSequence keyword =
				this.searchField.getText();
		if (!TextUtils.isEmpty(keyword)) {
			this.fragment.keyword = keyword.toString();
			this.fragment.loadContent();
		}
	}
}
