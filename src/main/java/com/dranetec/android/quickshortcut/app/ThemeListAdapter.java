/*
 * Adapter for the theme chooser that lists every theme in the activity's items list plus one
 * trailing "more" cell. A theme cell shows a thumbnail sized to the cell width, the theme name, an
 * icon count that ThemeInfoLoader fills in later, and the app icon of the theme's package. The
 * trailing cell hides the thumbnail area, shows the more view and blanks the name and icon. Both
 * kinds set thumb_area and more visibility on each bind, so a recycled cell of the other kind is
 * switched back.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.Theme;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.ThemeInfoLoader;

class ThemeListAdapter extends BaseAdapter {
	
	final SelectThemeActivity activity;
    private Context context;

    public ThemeListAdapter(SelectThemeActivity activity, Context context) {
    	this.activity = activity;
        this.context = context;
    }

    // one extra cell at the end for the "more" entry
    @Override
    public int getCount() {
        return activity.items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing position has no item behind it and returns null.
        return (position < activity.items.size()) ? activity.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.list_theme, null);
        }

        if (position < activity.items.size()) {
        	cell.findViewById(R.id.thumb_area).setVisibility(View.VISIBLE);
        	cell.findViewById(R.id.more).setVisibility(View.GONE);
            Theme theme = activity.items.get(position);
            // Each bind first sets the theme's icon to the no_image placeholder, whose dimensions
            // then fix the thumbnail's aspect ratio.
            theme.setIcon(context.getResources().getDrawable(R.drawable.no_image));
            ImageView thumb = (ImageView)cell.findViewById(R.id.thumb);
            int thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_width);
            // Height keeps the placeholder's aspect ratio at the cell width; for example width 200
            // with a 100 by 150 drawable gives 200 / 100 * 150 = 300. Doubles keep integer
            // division from truncating the ratio, and the cast then drops any fraction.
            int thumbHeight = (int)((double)thumbWidth / (double)theme.getIcon().getIntrinsicWidth() * (double)theme.getIcon().getIntrinsicHeight());
            thumb.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth, thumbHeight));
            // Resource id 0 is never a valid Android resource, so the placeholder is shown;
            // otherwise BitmapUtils loads the preview from the theme's package at the thumbnail
            // size in RGB_565.
            if (theme.getPreviewResource() == 0) {
                thumb.setImageDrawable(theme.getIcon());
            } else {
                BitmapUtils.loadPackageBitmap(activity.getApplicationContext(), theme.getPreviewResource(), theme.getPackageName(), thumb, thumbWidth, thumbHeight, Bitmap.Config.RGB_565);            	
            }
            ((TextView)cell.findViewById(R.id.theme_name)).setText(theme.getLabel());
            
            TextView tvCount = (TextView)cell.findViewById(R.id.theme_icon_count);
            // Holds a placeholder until loadThemeInfo fills in the count.
            tvCount.setText(activity.getString(R.string.msg_searching));
            
            ThemeInfoLoader.loadThemeInfo(context, tvCount, theme);

            ImageView view = (ImageView)cell.findViewById(R.id.icon);
            // If the theme's package cannot be found, the icon view is left unchanged.
            try {
                view.setImageDrawable(context.getPackageManager().getApplicationIcon(theme.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else if (position == activity.items.size()) {
        	// INVISIBLE rather than GONE keeps the thumbnail area's space, so the more cell takes
        	// the same room while the more view is shown.
        	cell.findViewById(R.id.thumb_area).setVisibility(View.INVISIBLE);
        	cell.findViewById(R.id.more).setVisibility(View.VISIBLE);
        	ImageView thumb = (ImageView)cell.findViewById(R.id.thumb);
        	Drawable icon = context.getResources().getDrawable(R.drawable.no_image);
            thumb.setImageDrawable(icon);
            
            int thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_width);
            // Same aspect-ratio sizing as a theme cell, so the more cell lines up with its
            // neighbours.
            int thumbHeight = (int)((double)thumbWidth / (double)icon.getIntrinsicWidth() * (double)icon.getIntrinsicHeight());
            thumb.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth, thumbHeight));    
            
            ((ImageView)cell.findViewById(R.id.icon)).setImageDrawable(null);
            ((TextView)cell.findViewById(R.id.theme_name)).setText(" ");
        }
        return cell;
    }
    
}
