/*
 * Shows a tooltip-style toast naming the action the favorite button performs: remove when the item
 * is already a favorite, add otherwise.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

class FavoriteLongClickListener implements View.OnLongClickListener {
    final EditShortcutFragment fragment;

    FavoriteLongClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        TraceLog.log("Favorite long clicked: " + fragment.selectedPackageName());

        Toast toast = Toast.makeText(fragment.getActivity(),
                fragment.getString(fragment.isFavorite ? R.string.label_menu_remove_favorite : R.string.label_menu_add_favorite),
                Toast.LENGTH_SHORT);
        // With RIGHT|TOP gravity the x offset counts from the right edge. The y offset adds the
        // action bar height to the view's bottom edge, which places the toast below the view.
        toast.setGravity(Gravity.RIGHT | Gravity.TOP, v.getMeasuredWidth(),
                v.getTop() + v.getMeasuredHeight() + fragment.getSherlockActivity().getSupportActionBar().getHeight());
        toast.show();

        return true;
    }
}
