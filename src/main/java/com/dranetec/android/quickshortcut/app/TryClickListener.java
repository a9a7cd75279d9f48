/*
 * Launches the fragment's buildResultIntent right away as a trial run and reports any failure in a
 * toast instead of letting it propagate.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.TraceLog;

class TryClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    TryClickListener(EditShortcutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Try clicked: " + fragment.selectedPackageName());

        try {
            fragment.startActivity(fragment.buildResultIntent());
        } catch (SecurityException e) {
            AppLog.error(EditShortcutFragment.TAG, "Cannot try this activity", e);
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.msg_error_activity_needs_permission),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLog.error(EditShortcutFragment.TAG, "Cannot try this activity", e);
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.msg_error_activity_could_not_launch),
                    Toast.LENGTH_LONG).show();
        }
    }

}
