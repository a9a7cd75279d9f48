/*
 * Loads the list of icons on a background thread and then fills the icon picker's grid.
 * doInBackground takes the entries of App.theme when it is set, otherwise it asks IconPackLoader
 * for the icons of the package given to the constructor. onPostExecute stores the list in the
 * activity's icons field before binding the grid adapter, since IconGridAdapter reads that field.
 * It then shows the grid or a not-found message and hides the progress view.
 */
package com.dranetec.android.quickshortcut.app;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.logic.IconPackLoader;
import com.dranetec.android.quickshortcut.entity.SortableItem;

import java.util.List;

class LoadIconsTask extends AsyncTask<Void, Void, List<SortableItem>> {
	
	final SelectIconActivity activity;
	
    private String packageName;

    public LoadIconsTask(SelectIconActivity activity, String packageName) {
    	this.activity = activity;
        this.packageName = packageName;
    }
    
    protected List<SortableItem> loadIcons(Void... params) {
        List<SortableItem> icons = null;
        // When App.theme is set, packageName is not used.
        if (App.theme != null) {
            icons = App.theme.getEntries();
        } else {
            IconPackLoader loader = new IconPackLoader(activity);
            icons = loader.loadIcons(packageName);
        }
        return icons;
    }
    
    protected void showIcons(List<SortableItem> icons) {
        activity.icons = icons;
        GridView gridView = (GridView)activity.findViewById(R.id.grid_icons);
        View notFound = activity.findViewById(R.id.not_found);
        View progress = activity.findViewById(R.id.progress);
        
        if (icons.size() == 0) {
        	((TextView)notFound.findViewById(R.id.text_not_found)).setText(R.string.msg_icon_not_found);
        	notFound.setVisibility(View.VISIBLE);
        	gridView.setVisibility(View.GONE);
        	progress.setVisibility(View.GONE);
        } else {
        	activity.findViewById(R.id.not_found).setVisibility(View.GONE);        	
        	gridView.setVisibility(View.VISIBLE);
        	progress.setVisibility(View.GONE);
        }
       
        gridView.setAdapter(new IconGridAdapter(activity, activity));
        // The click listener keeps this task to reach the activity when an icon is picked.
        gridView.setOnItemClickListener(new IconItemClickListener(this, gridView));
        gridView.setFastScrollEnabled(true);
        gridView.setSmoothScrollbarEnabled(true);
    }

    @Override
    protected List<SortableItem> doInBackground(Void... params) {
        return loadIcons(params);
    }

	@Override
	protected void onPostExecute(List<SortableItem> icons) {
		showIcons(icons);
	}
}
