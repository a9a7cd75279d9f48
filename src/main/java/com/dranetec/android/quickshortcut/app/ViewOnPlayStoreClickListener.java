/*
 * On click, logs the selected package name and opens the market page for the package of the item
 * given at construction, which is held apart from the fragment's current item.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class ViewOnPlayStoreClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    final ActivityItem item;

    ViewOnPlayStoreClickListener(EditShortcutFragment fragment, ActivityItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("View on play store clicked: " + fragment.selectedPackageName());

        IntentHelper.openMarketPage(fragment.getActivity(), item.getPackageName());
    }
}
