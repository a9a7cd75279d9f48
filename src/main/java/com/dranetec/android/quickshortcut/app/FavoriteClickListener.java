/*
 * On click, logs the selected package name and asks the fragment to toggle the favorite state of
 * its current item; the listener keeps no state of its own.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class FavoriteClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    FavoriteClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Favorite clicked: " + fragment.selectedPackageName());

        fragment.toggleFavorite(fragment.item);
    }
}
