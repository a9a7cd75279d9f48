/*
 * Shared base for the list fragments. onCreateView inflates a layout and wires the reload and
 * send-log buttons. It then calls the subclass's loadContent and switches keyword entry to
 * filter-as-you-type. The fields keyword, container, handler and actionMode are read and written
 * directly by the watchers and listeners in this package. A load failure stored through
 * setLoadError is what the send-log button later reports.
 */
package com.dranetec.android.quickshortcut.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.entity.LogDetail;
import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.ErrorType;

public abstract class BaseActivitiesFragment extends SherlockFragment {

	static final String TAG = BaseActivitiesFragment.class.getSimpleName();
	/**
	 * Current search text. KeywordFilterWatcher and SearchClickListener set it, and subclasses
	 * read it through getKeyword when loading.
	 */
	String keyword;
	/**
	 * Root view set in onCreateView. While it is null, setSearchMode does nothing.
	 */
	ViewGroup container;
	/**
	 * Created on first use by KeywordFilterWatcher to post delayed filter runs.
	 */
	Handler handler;
	/**
	 * Non-null while a contextual action mode is open. The long-click listeners only start a mode
	 * when it is null.
	 */
	protected ActionMode actionMode;
	private int layoutResId;
	/**
	 * Last failure passed to setLoadError. sendErrorLog does nothing while it is null.
	 */
	private Throwable loadError;
	/**
	 * Both watchers live in fields so setSearchMode can remove the same instance it earlier added
	 * when switching modes.
	 */
	private FragmentTextWatcher filterWatcher = new KeywordFilterWatcher(this);
	private FragmentTextWatcher searchWatcher = new SearchButtonWatcher(this);

	/**
	 * Subclasses build a fresh adapter and start loading here. It is called from onCreateView, the
	 * reload and search buttons, and the delayed filter.
	 */
	protected abstract void loadContent();

	protected final ViewGroup getContainer() {
		return this.container;
	}

	protected final void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void showDialog(DialogFragment dialog) {
		if (dialog != null) {
			dialog.show(getFragmentManager(), "dialog");
		}
	}

	/**
	 * Hands the activity a new ActivityItem constructed from item rather than the adapter's own
	 * object.
	 */
	protected void onItemSelected(ActivityItem item) {
		if (getActivity() != null
				&& getActivity() instanceof ActivityItemListener && item
				!= null) {
			((ActivityItemListener) getActivity()).onItemSelected(
					new ActivityItem(item));
		}
	}

	protected final void setLoadError(Throwable cause) {
		this.loadError = cause;
	}

	/**
	 * In search mode the list is filtered while typing; otherwise the
	 * search button has to be pressed.
	 */
	public final void setSearchMode(boolean enable) {

		if (container != null) {
			EditText keywordText = (EditText) container.findViewById(R.id
					.activity_keyword);
			Button searchButton = (Button) container.findViewById
					(R.id.search_button);
			// Each branch removes the other mode's watcher before adding its own, so typing drives
			// either live filtering or the search button.
			if (enable) {
				searchButton.setOnClickListener(null);
				searchButton.setVisibility(View.GONE);
				keywordText.removeTextChangedListener(
						this.searchWatcher);
				keywordText.addTextChangedListener(this.filterWatcher);
			} else {
				searchButton.setOnClickListener(new SearchClickListener(this,
						keywordText));
				searchButton.setVisibility(View.VISIBLE);
				// The button starts enabled only if a keyword is already stored.
				// SearchButtonWatcher then tracks the text.
				searchButton.setEnabled(!TextUtils.isEmpty(this.keyword));
				keywordText.removeTextChangedListener(
						this.filterWatcher);
				keywordText.addTextChangedListener(this.searchWatcher);
			}
		}
	}

	protected final String getKeyword() {
		return this.keyword;
	}

	protected final void sendErrorLog() {
		// Reports the stored failure as FAILED_TO_LOAD, and only while attached and after an error
		// was recorded.
		if (getActivity() != null && loadError != null) {
			LogDetail detail = new LogDetail(ErrorType.FAILED_TO_LOAD,
					loadError);
			CrashReporter.sendLogDetail(getActivity().getApplicationContext(), detail);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Registers this fragment with CreateActivity when that is its host.
		if (activity instanceof CreateActivity) {
			((CreateActivity) activity).addFragment(this);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// 0 means no subclass set a layout, so the default list layout is used.
		if (this.layoutResId == 0) {
			this.layoutResId = R.layout.fragment_activities;
		}
		this.container = (ViewGroup) inflater
				.inflate(this.layoutResId, null);

		Button reloadButton = (Button) this.container.findViewById(R.id
				.button_reload);
		reloadButton.setOnClickListener(new ReloadClickListener(this));

		Button sendLogButton = (Button) this.container.findViewById(R.id
				.button_send_log);
		sendLogButton.setOnClickListener(new SendLogClickListener(this));

		// Loading starts before the filter watcher is attached, so the first load is not triggered
		// by the watcher.
		loadContent();

		setSearchMode(true);

		return this.container;
	}
}
