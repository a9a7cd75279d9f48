package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

/**
 * Forwards the click to AboutActivity.rateApp with the owning activity.
 */
class RateAppClickListener implements View.OnClickListener {
    final AboutActivity activity;

    RateAppClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Rate this app clicked");
        AboutActivity.rateApp(activity);
    }
}
