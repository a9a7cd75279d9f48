package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.loader.LoadCallback;

/**
 * Only the load start matters here: it starts the search. Completion and errors are left to
 * other callbacks.
 */
class LoadStartCallback implements LoadCallback {
    final GeneralActivitiesFragment owner;

    LoadStartCallback(GeneralActivitiesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(boolean success) {
        //nothing to do
    }

    @Override
    public void onLoadError(Throwable error) {
        //nothing to do
    }

    @Override
    public void onLoadStart() {
        // With AppLoader this runs before the background load begins, so the search starts while
        // items are still arriving.
        owner.loadItems();
    }
}
