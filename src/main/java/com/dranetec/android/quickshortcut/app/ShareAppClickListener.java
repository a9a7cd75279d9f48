/*
 * On click, logs the selected package name and shares the info of the item given at construction,
 * which is held separately from the fragment's current item.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class ShareAppClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    final ActivityItem item;

    ShareAppClickListener(EditShortcutFragment fragment, ActivityItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Share app app clicked: " + fragment.selectedPackageName());

        IntentHelper.shareItemInfo(fragment.getActivity(), item);
    }
}
