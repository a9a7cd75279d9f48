/*
 * Grid adapter for the icon picker that reads its data straight from the activity's icons list, so
 * that list must be set before the adapter is attached. A cell inflates list_icon when no recycled
 * view is given, then loads the icon drawable from the icon pack's own resources through a package
 * context built from the item's package name.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.SortableItem;

class IconGridAdapter extends BaseAdapter {
	
	final SelectIconActivity activity;
    /**
     * Used only to reach the layout inflater; LoadIconsTask passes the activity itself here.
     */
    private Context context;

    public IconGridAdapter(SelectIconActivity activity, Context context) {
    	this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.icons.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the icons list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.list_icon, null);
        }

        SortableItem item = activity.icons.get(position);
        
        Drawable icon = null;
        // A missing package or a missing resource id is caught here and leaves icon as null.
        try {
        	Context remoteContext = activity.createPackageContext(item.getPackageName(), 0);
        	Resources resources = remoteContext.getResources();
        	icon = resources.getDrawable(item.getIconResource());
        } catch (PackageManager.NameNotFoundException e) {
        	
        } catch (Resources.NotFoundException e) {
        	
        }
        // A failed load clears the recycled cell instead of keeping the previous item's icon.
        ((ImageView)cell.findViewById(R.id.icon)).setImageDrawable(icon);
        
        return cell;
    }
    
}
