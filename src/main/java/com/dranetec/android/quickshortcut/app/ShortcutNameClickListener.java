/*
 * On click, logs the selected package name and asks the edit fragment to show its name dialog; no
 * state is kept besides the fragment.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class ShortcutNameClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    ShortcutNameClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Shortcut name clicked: " + fragment.selectedPackageName());

        fragment.showNameDialog();
    }
}
