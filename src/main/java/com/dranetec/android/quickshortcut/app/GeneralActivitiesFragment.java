/*
 * Flat list of activities. loadContent builds a new AppListAdapter and wires the click, long-click
 * and selection listeners. It then either starts the static AppLoader, whose start callback runs
 * the search, or searches at once if the loader has finished or is already running. Selected rows
 * can be saved as favorites or shared, and both actions close the open action mode afterward.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.AppListAdapter;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.logic.FavoriteSaver;
import com.dranetec.android.quickshortcut.loader.AppLoader;
import com.dranetec.android.quickshortcut.loader.ItemSearchTask;
import com.dranetec.android.quickshortcut.util.IntentHelper;

import java.util.List;

public final class GeneralActivitiesFragment extends BaseActivitiesFragment {

	/**
	 * Replaced on every loadContent, so selections and listeners always belong to the newest
	 * adapter.
	 */
	AppListAdapter adapter;

	final void loadItems() {
		// Searches with the current keyword (null until one is typed), filling adapter.
		// LoadingStateCallback receives the load events.
		ItemSearchTask.start(this.adapter,
				getKeyword(), new LoadingStateCallback(this))
				.launch();
	}

	final void addToFavorites() {
		List<ActivityItem> selectedItems = this.adapter.getSelectedItems();
		// With no selection nothing happens and the action mode stays open.
		if (selectedItems != null && selectedItems.size() != 0) {
			FavoriteSaver favorite = new FavoriteSaver(getActivity());
			// The toast tells whether saveFavorites succeeded.
			Toast.makeText(getActivity(), favorite.saveFavorites(selectedItems)
					? R.string.msg_favorites_added : R.string.msg_error_update,
					Toast.LENGTH_SHORT).show();
			if (this.actionMode != null) {
				this.actionMode.finish();
			}
		}
	}

	final void shareItems() {
		List<ActivityItem> selectedItems = this.adapter
				.getSelectedItems();
		if (selectedItems != null && selectedItems.size() != 0) {
			IntentHelper.shareActivityList(getActivity(), selectedItems);
			if (this.actionMode != null) {
				this.actionMode.finish();
			}
		}
	}

	@Override
	protected void loadContent() {
		// Skipped while detached, since the adapter needs the activity's application context.
		if (getActivity() != null) {
			this.adapter = new AppListAdapter(getActivity()
					.getApplicationContext());

			ListView listView = (ListView) getContainer()
					.findViewById(R.id.ApplicationsListView);
			listView.setClickable(true);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(this.adapter);
			listView.setFastScrollEnabled(true);
			this.adapter.setItemClickListener(new AppItemClickListener(this));
			this.adapter.setItemLongClickListener(new
					AppItemLongClickListener(this));
			this.adapter.setSelectionListener(
					new ItemsDeselectedListener(this));

			// A running load is not restarted. In that case and after loading has finished, the
			// search runs directly.
			if (!AppLoader.isLoaded() && !AppLoader.isRunning()) {
				Animation animation =
						AnimationUtils.loadAnimation(getActivity(),
								R.anim.progressbar_start);
				getContainer().findViewById(R.id.loading).startAnimation
						(animation);

				// LoadStartCallback starts the search from onLoadStart.
				AppLoader.load(getActivity(),
						new LoadStartCallback(this))
						.startLoading();
			} else {
				loadItems();
			}
		}
	}
}
