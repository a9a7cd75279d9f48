/*
 * On click, logs the selected package name and delegates to the fragment's confirmDiscardChanges;
 * the listener holds no state beyond its fragment reference.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class CancelClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    CancelClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Cancel clicked: " + fragment.selectedPackageName());

        fragment.confirmDiscardChanges();
    }
}
