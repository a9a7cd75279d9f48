/*
 * Load callback for the grouped search that moves the fragment's views between the list, the
 * no-match panel and the error panel.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.loader.LoadCallback;

class GroupedLoadUiCallback implements LoadCallback {

	final GroupedActivitiesFragment fragment;

	GroupedLoadUiCallback(GroupedActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadError(Throwable cause) {
		// When attached, stores the error for the send-log button and replaces the list with the
		// error panel.
		if (this.fragment.getActivity() != null) {
			this.fragment.setLoadError(cause);
			this.fragment.getContainer().findViewById(R.id.list_area)
					.setVisibility(View.GONE);
			this.fragment.getContainer().findViewById(R.id.load_error)
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadComplete(boolean hasResult) {
		if (this.fragment.getActivity() != null) {
			Animation animation =
					AnimationUtils.loadAnimation(
							this.fragment.getActivity(),
							R.anim.progressbar_end);
			this.fragment.getContainer().findViewById(R.id.loading).startAnimation
					(animation);

			// hasResult picks one of two panels. With true the list shows and the no-match panel
			// hides; with false it is the reverse.
			this.fragment.getContainer().findViewById(R.id.list_area)
					.setVisibility(hasResult ?
							View.VISIBLE : View.GONE);

			this.fragment.getContainer().findViewById(R.id.filter_not_found)
					.setVisibility(hasResult ?
							View.GONE : View.VISIBLE);

			// The market-search button is only wired when nothing matched, and it searches the
			// current keyword.
			if (!hasResult) {
				this.fragment.getContainer().findViewById(R.id
						.search_on_google_play).setOnClickListener(
						new GroupedSearchOnPlayClickListener(this));
			}
		}
	}
}
