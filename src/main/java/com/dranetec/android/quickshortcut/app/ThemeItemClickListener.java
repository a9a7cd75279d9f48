/*
 * Handles taps on the theme grid. A tap on a position equal to the theme count, one past the last
 * loaded theme, opens the activity's store-search dialog. A theme still loading shows a
 * "searching" toast, and any other theme opens icon selection in the activity.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.Theme;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	final GridView gridView;
	final ThemeLoadTask task;

	ThemeItemClickListener(ThemeLoadTask task, GridView gridView) {
		this.task = task;
		this.gridView = gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Compared with activity.items, which ThemeLoadTask.showThemes sets before this listener
		// is attached.
		if (position == task.activity.items.size()) {
			task.activity.showSearchOnGooglePlayDialog();
		} else {
			Theme item = (Theme) gridView.getItemAtPosition(position);
			boolean searching = item.isLoading();
			if (searching) {
				Toast.makeText(task.activity.getApplicationContext(),
						task.activity.getString(R.string.msg_searching), Toast.LENGTH_SHORT).show();
			} else {
				task.activity.openIconSelection(item);
			}
		}
	}
}
