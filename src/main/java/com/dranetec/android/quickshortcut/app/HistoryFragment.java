/*
 * Shows the history of launched activities in a multi-select list and carries out the actions
 * chosen for selected items. loadContent, run on every resume, builds a fresh AppListAdapter,
 * wires the click, long-click and selection listeners, starts the loading fade-in and hands the
 * adapter to a HistoryLoader, whose HistoryLoadListener later calls showListOrEmptyState. Dialog
 * results return through ButtonClickCallback and are told apart by request code: 1 opens the store
 * page for pendingPackageName, 2 removes the selected items. Share, add-to-favorites and remove
 * return early on an empty selection and otherwise finish the action mode when done.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.AlertDialogBuilder;
import com.dialog.ArgsAlertDialog;
import com.dialog.ButtonClickCallback;
import com.dialog.SimpleAlertDialog;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.AppListAdapter;
import com.dranetec.android.quickshortcut.logic.FavoriteSaver;
import com.dranetec.android.quickshortcut.logic.HistoryStore;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.loader.HistoryLoader;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

import java.util.List;

/**
 * HistoryFragment shows app activity list
 */
public final class HistoryFragment extends BaseActivitiesFragment implements ButtonClickCallback {

	/**
	 * Package of the uninstalled item last tapped, set by HistoryItemClickListener before it shows
	 * the install dialog and read when that dialog answers with request code 1.
	 */
	String pendingPackageName;
	
	/**
	 * Replaced by a new instance on each loadContent, so any earlier selection is dropped on
	 * reload.
	 */
	AppListAdapter adapter;

	/**
	 * Run by HistoryLoadListener when loading completes: fades out the progress view, then shows
	 * the list, or a not-found view with the no-history message and history icon when the adapter
	 * holds zero items.
	 */
	final void showListOrEmptyState() {
		Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),R.anim.progressbar_end);
		getContainer().findViewById(R.id.loading).startAnimation(fadeOut);
		
		if (adapter.getCount() == 0) {
			((TextView)getContainer().findViewById(R.id.text_not_found)).setText(R.string.msg_no_history);
			
			TextView textNotFound = (TextView)getContainer().findViewById(R.id.text_not_found);
			textNotFound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_history), null, null);
			
			getContainer().findViewById(R.id.list_area).setVisibility(View.GONE);
			getContainer().findViewById(R.id.not_found).setVisibility(View.VISIBLE);
			return;
		} else {
			getContainer().findViewById(R.id.list_area).setVisibility(View.VISIBLE);
			getContainer().findViewById(R.id.not_found).setVisibility(View.GONE);		
		}

	}
	
	final void addToFavorites() {
		List<ActivityItem> items = adapter.getSelectedItems();
		// With nothing selected it returns before saving, and the action mode stays open.
		if (items == null || items.size() == 0) return;
		
		FavoriteSaver saver = new FavoriteSaver(getActivity());
		// A false result from saveFavorites shows the update-error toast instead of the added
		// message.
		Toast.makeText(getActivity(), saver.saveFavorites(items) ? R.string.msg_favorites_added
				: R.string.msg_error_update, Toast.LENGTH_SHORT).show();
		
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	final void showRemoveHistoryDialog() {
		// Request code 2 ties this dialog's positive click to removeHistory in onPositiveClick,
		// with the fragment as the target that receives it.
		SimpleAlertDialog dlg = (SimpleAlertDialog) new AlertDialogBuilder().setMessage(getString(R.string.msg_confirm_remove_history))
				.setPositiveButton(getString(android.R.string.ok))
				.setNegativeButton(getString(android.R.string.cancel))
				.setTarget(this)
				.setRequestCode(2)
				.build();
		
		dlg.show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	private void removeHistory() {
		List<ActivityItem> items = adapter.getSelectedItems();
		if (items == null || items.size() == 0) return;
		
		HistoryStore store = new HistoryStore(getActivity());
		store.remove(items);
		
		Toast.makeText(getActivity(), R.string.msg_removed_history, Toast.LENGTH_SHORT).show();
		
		if (actionMode != null) {
			actionMode.finish();
		}
		// Rebuilds the adapter and reloads, so the removed items leave the list.
		loadContent();		
	}
	
	final void shareAppInfo() {
		List<ActivityItem> items = adapter.getSelectedItems();
		if (items == null || items.size() == 0) return;
		
		IntentHelper.shareActivityList(getActivity(), items);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onPositiveClick(ArgsAlertDialog dialog, int requestCode, View view) {
		TraceLog.log("Dialog positive clicked: requestCode: " + requestCode);
		if (requestCode == 1) {
			Uri uri = Uri.parse("market://details?id=" + pendingPackageName);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (requestCode == 2) {
			TraceLog.log("Remove history");
			removeHistory();
		}		
	}

	@Override
	public void onNegativeClick(ArgsAlertDialog dialog, int requestCode, View view) {
		TraceLog.log("Dialog negative clicked: requestCode: " + requestCode);
	}	
	
	@Override
	protected void loadContent() {
		// Returns while detached, since the adapter, animations and loader below all take the
		// activity as their context.
		if (getActivity() == null) return;
		
		getContainer().findViewById(R.id.view_keyword).setVisibility(View.GONE);

		adapter = new AppListAdapter(getActivity());

		ListView lstApplications = (ListView) getContainer().findViewById(R.id.ApplicationsListView);
		lstApplications.setClickable(true);
		lstApplications.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lstApplications.setAdapter(adapter);		
		lstApplications.setFastScrollEnabled(true);
		
		adapter.setItemClickListener(new HistoryItemClickListener(this));
		adapter.setItemLongClickListener(new HistoryItemLongClickListener(this));
		adapter.setSelectionListener(new HistorySelectionListener(this));
				
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(),R.anim.progressbar_start);
		getContainer().findViewById(R.id.loading).startAnimation(fadeIn);		
		
		HistoryLoader.create(getActivity(), adapter, new HistoryLoadListener(this)).start();
		
	}	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume rebuilds the adapter, so the list is loaded from the stored history every
		// time the fragment comes back.
		loadContent();		
	}	
}
