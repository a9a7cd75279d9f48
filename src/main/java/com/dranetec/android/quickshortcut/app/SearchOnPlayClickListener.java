/*
 * Opens a market search for the owning fragment's current keyword, reaching the fragment through
 * the LoadingStateCallback that created this listener. The keyword is read when the view is
 * clicked.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;

class SearchOnPlayClickListener implements View.OnClickListener {
    final LoadingStateCallback parent;

    SearchOnPlayClickListener(LoadingStateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        IntentHelper.openMarketSearch(parent.owner.getActivity(),
                parent.owner.getKeyword());
    }
}
