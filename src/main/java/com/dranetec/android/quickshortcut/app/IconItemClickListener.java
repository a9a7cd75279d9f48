/*
 * Completes the icon picker when a grid cell is tapped: it loads the chosen icon from the icon
 * pack's package through BitmapUtils, puts its bitmap in a result intent under the extra "icon",
 * and finishes the activity with RESULT_OK. When the package cannot be found it shows a toast and
 * finishes with RESULT_CANCELED and no data instead, so the caller gets a result either way.
 */
package com.dranetec.android.quickshortcut.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.entity.SortableItem;
import com.dranetec.android.quickshortcut.util.BitmapUtils;

class IconItemClickListener implements AdapterView.OnItemClickListener {
	
	final LoadIconsTask task;
	final GridView gridView;
	
	IconItemClickListener(LoadIconsTask task, GridView gridView) {
		this.task = task;
		this.gridView = gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The grid view looks the item up in the adapter bound to it, which here is an
		// IconGridAdapter.
		SortableItem item = (SortableItem)gridView.getItemAtPosition(position);
		try {
	    	Context remoteContext = task.activity.createPackageContext(item.getPackageName(), 0);
			Drawable icon = BitmapUtils.loadIcon(task.activity.getApplicationContext(), remoteContext, item.getIconResource());
		    final Intent data = new Intent();
		    data.putExtra("icon", ((BitmapDrawable) icon).getBitmap());
		    task.activity.setResult(Activity.RESULT_OK, data);
		    task.activity.finish();
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(task.activity, "Oops, sorry. Could not create icon...", Toast.LENGTH_SHORT).show();
			task.activity.setResult(Activity.RESULT_CANCELED, null);
			task.activity.finish();
		}
	}

}
