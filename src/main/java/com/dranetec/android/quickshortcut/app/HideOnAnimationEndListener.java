package com.dranetec.android.quickshortcut.app;

import android.view.View;

/**
 * Only the b callback acts: it hides the view and the other two callbacks do nothing.
 */
class HideOnAnimationEndListener implements com.a.a.b {
    final View view;

    final CreateActivity activity;

    HideOnAnimationEndListener(CreateActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void a(com.a.a.a animation) {
    }

    @Override
    public void b(com.a.a.a animation) {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void c(com.a.a.a animation) {
    }
}
