/*
 * On click, logs the selected package name and asks the edit fragment to show its icon type
 * dialog.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class IconClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    IconClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Icon clicked: " + fragment.selectedPackageName());

        fragment.showIconTypeDialog();
    }
}
