/*
 * Saves a new history limit and trims stored history off the UI thread, with a progress dialog
 * shown meanwhile. onPreExecute shows the dialog, doInBackground writes the preference and trims,
 * and onPostExecute hands off to onSaveFinished, which removes the dialog. Which dialog is used
 * depends on the API level and on which host is set. attachActivity must be called before execute,
 * because it supplies the Context that doInBackground reads.
 */
package com.dranetec.android.quickshortcut.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.logic.HistoryStore;
import com.dranetec.android.quickshortcut.widget.ProgressDialogFragment;

public class MaxHistoriesSaveTask extends AsyncTask<Integer, Integer, Void> {

	private Activity activity;
	private Fragment fragment;
	private Context context;

	private void showLegacyProgressDialog() {
		activity.showDialog(SettingsActivity.DIALOG_MESSAGE);
	}

	@TargetApi(11)
	private void showFragmentProgress() {
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		dialog.setMessage(fragment.getString(R.string.msg_deleting));
		dialog.show(fragment.getFragmentManager(), "dialog");
	}
	
	private void dismissLegacyProgressDialog() {
		activity.dismissDialog(SettingsActivity.DIALOG_MESSAGE);
	}

	@TargetApi(11)
	private void dismissFragmentProgress() {
		DialogFragment dialog = (DialogFragment) fragment
				.getFragmentManager().findFragmentByTag("dialog");
		fragment.getFragmentManager()
				.beginTransaction().remove(dialog).commit();
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		// Takes only the first argument; execute() with no arguments throws
		// ArrayIndexOutOfBoundsException, and a null Integer throws NullPointerException when
		// unboxed.
		int maxHistories = params[0];
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// Stored as a string because the setting is read back with getString, as SettingsFragment
		// does for key_max_histories.
		editor.putString(context.getString(R.string.key_max_histories),
				Integer.toString(maxHistories));
		// commit() writes synchronously, which is acceptable on this worker thread, and it
		// finishes before HistoryStore is built and trims.
		editor.commit();
		HistoryStore hs = new HistoryStore(context);
		hs.trimOverflow();
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress();
	}

	protected void showProgress() {
		// Below API 11 the activity's managed DIALOG_MESSAGE dialog is used; from 11 on, a
		// ProgressDialogFragment tagged "dialog" is shown. When the host needed for the current
		// level is null, nothing is shown.
		if (this.activity != null && Build.VERSION.SDK_INT < 11) {
			showLegacyProgressDialog();
		} else if (this.fragment != null && 11 <= Build.VERSION.SDK_INT) {
			showFragmentProgress();
		}
	}

	/**
	 * Sets both the dialog host and the Context that doInBackground uses for preferences and
	 * HistoryStore.
	 */
	public void attachActivity(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	protected void onSaveFinished(Void result) {
		super.onPostExecute(result);
		dismissProgress();
	}

	protected void dismissProgress() {
		// Follows the same branches as showProgress, so the dialog removed is the same kind that
		// was shown; the fragment path finds it again by the tag "dialog".
		if (this.activity != null && Build.VERSION.SDK_INT < 11) {
			dismissLegacyProgressDialog();
		} else if (this.fragment != null && 11 <= Build.VERSION.SDK_INT) {
			dismissFragmentProgress();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		onSaveFinished(result);
	}
}
