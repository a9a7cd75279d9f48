/*
 * A click handler for the about screen that logs each click before delegating; it keeps only the
 * activity it was built with.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

/**
 * Forwards the click to IntentHelper.rateApp with the owning activity.
 */
class RateAppClickListener implements View.OnClickListener {
    final AboutActivity activity;

    RateAppClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Rate this app clicked");
        IntentHelper.rateApp(activity);
    }
}
