/*
 * Handles taps on favorites list entries. Installed apps go straight to the fragment's
 * onItemSelected, while uninstalled ones bring up a confirmation dialog offering to install them.
 */
package com.dranetec.android.quickshortcut.app;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.ItemClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class FavoriteItemClickListener implements ItemClickListener {
    final FavoritesFragment fragment;

    FavoriteItemClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, ActivityItem item) {
        TraceLog.log("Favorite item clicked: " + item);

        if (item.isInstalled()) {
            fragment.onItemSelected(item);
        } else {
            // Saved on the fragment because the dialog callback receives only a request code, so
            // onPositiveClick reads this field to build the market link.
            fragment.packageName = item.getPackageName();

            // Request code 1 must match the check in FavoritesFragment.onPositiveClick, and the
            // fragment is set as the target that receives the button callbacks.
            fragment.showDialog((DialogFragment) new com.dialog.AlertDialogBuilder()
                    .setTitle(fragment.getString(R.string.dialog_title_install_app))
                    .setMessage(fragment.getString(R.string.msg_confirm_install_app))
                    .setRequestCode(1)
                    .setTarget(fragment)
                    .build());
        }
    }
}
