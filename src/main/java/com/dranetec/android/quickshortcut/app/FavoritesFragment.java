/*
 * Shows the user's favorite apps in a multi-choice list. loadContent wires a new adapter to click,
 * long-click and selection listeners, starts the loading animation and launches FavoritesLoader.
 * updateListState stops that animation and swaps between the list and an empty-state message.
 * Tapping an uninstalled favorite stores its package in packageName for the install dialog, whose
 * positive button opens its market page. onResume reloads everything each time.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.dialog.ArgsAlertDialog;
import com.dialog.ButtonClickCallback;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.AppListAdapter;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.loader.FavoritesLoader;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

import java.util.List;

public final class FavoritesFragment extends BaseActivitiesFragment implements ButtonClickCallback {
    /**
     * Created anew on every loadContent call, so listeners and selection state do not survive a
     * resume.
     */
    AppListAdapter adapter;

    /**
     * Package of the last uninstalled favorite tapped; onPositiveClick reads it for request code
     * 1.
     */
    String packageName;

    @Override
    protected void loadContent() {
        // Skipped when detached, since the adapter, the animations and the loader all need an
        // Activity context.
        if (getActivity() != null) {
            // The keyword view from the shared layout is hidden on this screen.
            getContainer().findViewById(R.id.view_keyword).setVisibility(View.GONE);
            adapter = new AppListAdapter(getActivity());
            ListView listView = (ListView) getContainer().findViewById(R.id.ApplicationsListView);
            listView.setClickable(true);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(adapter);
            listView.setFastScrollEnabled(true);
            adapter.setItemClickListener(new FavoriteItemClickListener(this));
            adapter.setItemLongClickListener(new FavoriteItemLongClickListener(this));
            adapter.setSelectionListener(new FavoritesSelectionListener(this));

            Animation startAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_start);
            getContainer().findViewById(R.id.loading).startAnimation(startAnim);

            FavoritesLoader.create(getActivity(), adapter, new FavoritesLoadListener(this)).start();
        }
    }

    final void updateListState() {
        Animation endAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_end);
        getContainer().findViewById(R.id.loading).startAnimation(endAnim);

        // An empty adapter shows the not-found area, with a favorites-specific message and icon,
        // in place of the list.
        if (adapter.getCount() == 0) {
            ((TextView) getContainer().findViewById(R.id.text_not_found)).setText(R.string.msg_no_favorites);
            ((TextView) getContainer().findViewById(R.id.text_not_found)).setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.ic_action_favorite_on), null, null);
            getContainer().findViewById(R.id.list_area).setVisibility(View.GONE);
            getContainer().findViewById(R.id.not_found).setVisibility(View.VISIBLE);
        } else {
            getContainer().findViewById(R.id.list_area).setVisibility(View.VISIBLE);
            getContainer().findViewById(R.id.not_found).setVisibility(View.GONE);
        }
    }

    final void shareAppInfo() {
        List<ActivityItem> items = adapter.getSelectedItems();

        // A null or empty selection does nothing; the action mode is finished only after sharing
        // has actually run.
        if (items != null && items.size() != 0) {
            IntentHelper.shareActivityList(getActivity(), items);

            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void onNegativeClick(ArgsAlertDialog dialog, int requestCode, View button) {
        TraceLog.log("Dialog negative clicked: requestCode: " + requestCode);
    }

    @Override
    public void onPositiveClick(ArgsAlertDialog dialog, int requestCode, View button) {
        TraceLog.log("Dialog positive clicked: requestCode: " + requestCode);

        // Request code 1 is the install prompt built by FavoriteItemClickListener.
        if (requestCode == 1) {
            Uri market = Uri.parse("market://details?id=" + packageName);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, market);
            startActivity(myIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadContent();
    }
}
