/*
 * Updates the activities fragment's loading UI from loader callbacks. On completion it stops the
 * progress animation and shows either the list or a not-found area, whose button searches Google
 * Play for the current keyword. On error it records the error and shows the load error view
 * instead of the list. Both paths do nothing once the fragment is detached.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.loader.LoadCallback;

class LoadingStateCallback implements LoadCallback {
    final GeneralActivitiesFragment owner;

    LoadingStateCallback(GeneralActivitiesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(boolean hasValue) {
        if (owner.getActivity() != null) {
            Animation endAnim = AnimationUtils.loadAnimation(owner.getActivity(), R.anim.progressbar_end);
            owner.getContainer().findViewById(R.id.loading)
                    .startAnimation(endAnim);

            owner.getContainer().findViewById(R.id.list_area).setVisibility(
                    hasValue ? View.VISIBLE : View.GONE);
            owner.getContainer().findViewById(R.id.filter_not_found)
                    .setVisibility(hasValue ? View.GONE : View.VISIBLE);

            // The search listener is attached only when the not-found area is shown, and it reads
            // the keyword at click time, not now.
            if (!hasValue) {
                owner.getContainer().findViewById(R.id.search_on_google_play)
                        .setOnClickListener(new SearchOnPlayClickListener(this));
            }
        }
    }

    @Override
    public void onLoadError(Throwable error) {
        if (owner.getActivity() != null) {
            owner.setLoadError(error);

            owner.getContainer().findViewById(R.id.list_area).setVisibility(
                    View.GONE);
            owner.getContainer().findViewById(R.id.load_error).setVisibility(
                    View.VISIBLE);
        }
    }

    @Override
    public void onLoadStart() {
        //nothing to do
    }
}
