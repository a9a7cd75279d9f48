/*
 * Opens the system application details screen for the package of the fragment's current item when
 * the bound view is clicked.
 */
package com.dranetec.android.quickshortcut.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class AppInfoClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    AppInfoClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(9)
    public void onClick(View v) {
        TraceLog.log("App info clicked: " + fragment.selectedPackageName());

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The data URI has the form "package:<name>", which the details settings screen uses to
        // choose the app it shows.
        intent.setData(Uri.parse("package:" + fragment.item.getPackageName()));

        fragment.startActivity(intent);
    }

}
