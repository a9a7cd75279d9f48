/*
 * Sets a view to GONE once a nineoldandroids Animator finishes, so the view is removed from layout
 * after the animation has played.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Only onAnimationEnd acts: it hides the view and the other callbacks do nothing.
 */
class HideOnAnimationEndListener implements Animator.AnimatorListener {
    final View view;

    final CreateActivity activity;

    HideOnAnimationEndListener(CreateActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE also frees the space the view took in its parent layout.
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
