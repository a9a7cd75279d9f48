/*
 * Grouped list of activities shown in an ExpandableListView. Its flow matches the flat list, but
 * it uses GroupedAppListAdapter, GroupSearchTask and the static GroupedAppLoader. If the loader
 * has neither finished nor started, loadContent starts it and GroupedLoadStartCallback runs the
 * search. Otherwise it searches at once, and GroupedLoadUiCallback updates the loading, empty and
 * error views. Favorites and sharing act on the adapter's selection and then close the action
 * mode.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.GroupedAppListAdapter;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.logic.FavoriteSaver;
import com.dranetec.android.quickshortcut.loader.GroupSearchTask;
import com.dranetec.android.quickshortcut.loader.GroupedAppLoader;
import com.dranetec.android.quickshortcut.util.IntentHelper;

import java.util.List;

public final class GroupedActivitiesFragment extends BaseActivitiesFragment {

	GroupedAppListAdapter adapter;

	public GroupedActivitiesFragment() {
		// Set in the constructor so the base onCreateView inflates the grouped layout instead of
		// falling back to the default.
		setLayoutResId(R.layout.fragment_grouped_activities);
	}

	final void loadItems() {
		// Searches the grouped data with the current keyword and fills adapter.
		GroupSearchTask.start(this.adapter, getKeyword(),
				new GroupedLoadUiCallback(this))
				.launch();
	}

	final void addToFavorites() {
		List<ActivityItem> selectedItems = this.adapter
				.getSelectedItems();
		// An empty or null selection leaves everything unchanged, including the open action mode.
		if (selectedItems != null && selectedItems.size() != 0) {
			FavoriteSaver favorite = new FavoriteSaver(getActivity());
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
		// Skipped while detached, because the adapter and animation need the activity.
		if (getActivity() != null) {
			this.adapter = new GroupedAppListAdapter(getActivity()
					.getApplicationContext());

			ExpandableListView listView = (ExpandableListView) getContainer()
					.findViewById(R.id.ApplicationsListView);
			listView.setClickable(true);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(this.adapter);
			listView.setFastScrollEnabled(true);
			this.adapter.setOnItemClickListener(new GroupItemClickListener
					(this));
			this.adapter.setOnItemLongClickListener(new
					GroupItemLongClickListener(this));
			this.adapter.setSelectionListener(new GroupDeselectListener(this));

			// Loader state is static and shared. A running load is not restarted, and in that case
			// the search runs directly.
			if (!GroupedAppLoader.isLoaded() && !GroupedAppLoader.isRunning()) {
				Animation animation =
						AnimationUtils.loadAnimation(getActivity(),
								R.anim.progressbar_start);
				getContainer().findViewById(R.id.loading).startAnimation
						(animation);

				// GroupedLoadStartCallback starts the search from onLoadStart.
				GroupedAppLoader.load(getActivity(),
						new GroupedLoadStartCallback(this))
						.startLoading();
			} else {
				loadItems();
			}
		}
	}
}
