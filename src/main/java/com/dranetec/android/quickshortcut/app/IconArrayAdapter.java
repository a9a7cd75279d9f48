/*
 * Array adapter for the shortcut editor's icon-type choices. It draws each row's text in white
 * with the matching icon beside it: on the right for Arabic locales, on the left otherwise.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.util.LocaleUtils;

class IconArrayAdapter extends ArrayAdapter<LabeledIconItem> {
    final EditShortcutFragment fragment;

    /**
     * Indexed by the row position, so it needs at least as many entries as the objects array.
     */
    final LabeledIconItem[] icons;

    IconArrayAdapter(EditShortcutFragment fragment, Context context, int viewResId, int textViewId, LabeledIconItem[] objects,
            LabeledIconItem[] icons) {
        super(context, viewResId, textViewId, objects);

        this.fragment = fragment;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setTextColor(Color.WHITE);

        if (LocaleUtils.isArabic(fragment.getActivity())) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, icons[position].iconResId, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(icons[position].iconResId, 0, 0, 0);
        }

        // Padding is 5dp converted to pixels and rounded; for example, density 1.5 gives (int)(7.5
        // + 0.5) = 8. When the fragment is not added, padding is 0 and its resources are not read.
        tv.setCompoundDrawablePadding(fragment.isAdded() ? (int) (5 * fragment.getResources().getDisplayMetrics().density + 0.5f) : 0);

        return view;
    }

}
