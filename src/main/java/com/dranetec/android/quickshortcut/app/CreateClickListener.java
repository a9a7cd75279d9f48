/*
 * Checks the shortcut name typed into the edit fragment and, when it is present, records the item
 * in history and hands it back to the caller. The broadcast flag chooses between two paths:
 * returning the raw item as the activity result, or building a launcher install intent that is
 * either set as the result or broadcast, depending on how the activity was started. Every
 * successful path finishes the hosting activity. An empty name only shows a toast and keeps the
 * screen open.
 */
package com.dranetec.android.quickshortcut.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.ShortcutHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class CreateClickListener implements View.OnClickListener {
    final EditShortcutFragment fragment;

    /**
     * True to build an install intent with ShortcutHelper instead of returning the item extra
     * directly.
     */
    final boolean broadcast;

    CreateClickListener(EditShortcutFragment fragment, boolean broadcast) {
        this.fragment = fragment;
        this.broadcast = broadcast;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Create clicked: " + fragment.selectedPackageName());

        String name = ((TextView) fragment.getView().findViewById(R.id.shortcut_name)).getText().toString();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_error_shortcut_name_is_required), Toast.LENGTH_LONG)
                    .show();
        } else {
            // The typed name becomes the item's label before it is saved and returned.
            fragment.item.setLabel(name);

            fragment.addToHistory(fragment.item);

            Intent result = new Intent();
            result.putExtra("shortcutItem", fragment.item);

            if (broadcast) {
                Intent data = ShortcutHelper.createShortcutInstallIntent(fragment.getActivity(), result);

                // When started with ACTION_CREATE_SHORTCUT, the caller expects the install intent
                // back as the result. Otherwise the intent is sent as a broadcast.
                if (Intent.ACTION_CREATE_SHORTCUT.equals(fragment.getActivity().getIntent().getAction())) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_created_shortcut), Toast.LENGTH_SHORT).show();
                    fragment.getActivity().setResult(Activity.RESULT_OK, data);
                } else {
                    fragment.getActivity().sendBroadcast(data);
                }

                IntentHelper.openOwnMarketPage(fragment.getActivity());
            } else {
                fragment.getActivity().setResult(Activity.RESULT_OK, result);
            }

            fragment.getActivity().finish();
        }
    }
}
