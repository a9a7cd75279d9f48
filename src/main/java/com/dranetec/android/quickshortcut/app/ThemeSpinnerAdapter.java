/*
 * Spinner adapter for theme options that draws the text of each view from getView in white with
 * the option's icon beside it. The icon comes from the separate themes array by position, so that
 * array needs an entry for every position of objects. In an Arabic locale on API 17 or later the
 * icon goes on the right side, otherwise on the left.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.util.LocaleUtils;

class ThemeSpinnerAdapter extends ArrayAdapter<ThemeOption> {
	
	final SelectThemeActivity activity;
	final ThemeOption[] themes;
	
	ThemeSpinnerAdapter(SelectThemeActivity activity, Context context, int layout, int textView, ThemeOption[] objects, ThemeOption[] themes) {
		super(context, layout, textView, objects);
		this.activity = activity;
		this.themes = themes;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView)view.findViewById(android.R.id.text1);
        tv.setTextColor(Color.WHITE);
        if (LocaleUtils.isArabic(activity) && Build.VERSION.SDK_INT >= 17) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, themes[position].iconResId, 0);        	
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(themes[position].iconResId, 0, 0, 0);            
        }
        // Converts 5 dp to pixels and rounds; at density 2.0 that is (int)(10 + 0.5) = 10 px.
        tv.setCompoundDrawablePadding(
                (int)(5 * activity.getResources().getDisplayMetrics().density + 0.5f));
        return view;
    }
}
