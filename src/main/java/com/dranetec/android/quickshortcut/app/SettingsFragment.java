/*
 * Shows the preference screen from R.xml.prefs and serves as the callback target for its
 * ArgsDialogs, choosing the action by request code. onCreate attaches listeners that open those
 * dialogs. The dialog library then calls createChoices or createView to fill a dialog, and
 * onChoiceClick or onPositiveClick with the user's answer. Code 20003 is the language list, 20004
 * the history-limit editor, 20001 clears history and 20002 clears the disk cache.
 */
package com.dranetec.android.quickshortcut.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dialog.ArgsAlertDialog;
import com.dialog.ButtonClickCallback;
import com.dialog.ChoiceProvider;
import com.dialog.ViewProvider;
import com.dranetec.android.quickshortcut.R;

@TargetApi(11)
public class SettingsFragment extends PreferenceFragment
		implements ButtonClickCallback, ChoiceProvider, ViewProvider {

	@Override
	public void onChoiceClick(ArgsAlertDialog dialog, int requestCode, int which) {
		// The value is taken from value_languages at the same index as the label from
		// entry_languages, so the two arrays must stay in the same order.
		if (requestCode == 20003) {
			Preference pref = findPreference(getString(R.string.key_language));
			Editor edit = pref.getEditor();
			edit.putString(getString(R.string.key_language),
					getResources().getStringArray(R.array.value_languages)[which]).commit();
			Intent mStartActivity = new Intent(getActivity(), CreateActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing
			// CreateActivity, so the screens come back with the new language.
			mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mStartActivity);
		}
	}

	@Override
	public void onPositiveClick(ArgsAlertDialog dialog, int requestCode, View view) {
		if (requestCode == 20004) {
			String value = ((EditText) view.findViewById(R.id.text)).getText().toString();
			// An empty field is dropped silently and no save task starts.
			if (value == null || TextUtils.isEmpty(value.toString())) {
				return;
			}
			try {
				int num = Integer.parseInt(value.toString());
				int maxMaxHistories = Integer.parseInt(getString(R.string.max_max_histories));
				// Accepts 0 through max_max_histories inclusive; if that resource were 50, then 50
				// would be saved and 51 or -1 ignored.
				if (0 <= num && num <= maxMaxHistories) {
					// The preference write and the trim run asynchronously through
					// SettingsActivity, not on this thread.
					SettingsActivity.trimHistoryAsync(getActivity(), num);
				}
			} catch (NumberFormatException e) {
				// just ignore the input
			}
		} else if (requestCode == 20001) {
			SettingsActivity.clearHistory(getActivity());
		} else if (requestCode == 20002) {
			SettingsActivity.clearDiskCache(getActivity());
		}
	}

	@Override
	public CharSequence[] createChoices(ArgsAlertDialog dialog, int requestCode) {
		// Supplies the labels for the language dialog; any other code gets null, meaning no list.
		if (requestCode == 20003) {
			return getResources().getTextArray(R.array.entry_languages);
		}
		return null;
	}

	@Override
	public View createView(ArgsAlertDialog dialog, int requestCode) {
		View view = null;
		// Only the history-limit dialog gets a custom view; for other codes null is returned.
		if (requestCode == 20004) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_simple_view_editor,
					null);
			EditText editor = (EditText) view.findViewById(R.id.text);
			// The numeric keyboard, the single line and the length filter from
			// maxlength_max_histories keep input short and digit-only, although parsing in
			// onPositiveClick still guards against bad values.
			editor.setInputType(InputType.TYPE_CLASS_NUMBER);
			editor.setMaxLines(1);
			editor.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(getResources().getInteger(R.integer.maxlength_max_histories))
			});

			// Pre-fills the stored limit, or default_max_histories when none has been saved yet.
			String maxHistories = getPreferenceManager().getSharedPreferences()
					.getString(getString(R.string.key_max_histories), getString(R.string.default_max_histories));
			if (maxHistories != null) {
				editor.setText(maxHistories);
			}
		}
		return view;
	}

	/**
	 * Cancel does nothing for any request code.
	 */
	@Override
	public void onNegativeClick(ArgsAlertDialog dialog, int requestCode, View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before any findPreference call; each key looked up below
		// must exist in prefs, or the listener call on the null result throws.
		addPreferencesFromResource(R.xml.prefs);

		Preference languagePref = findPreference(getString(R.string.key_language));
		languagePref.setOnPreferenceClickListener(new LanguageClickListener(this));

		// max histories
		Preference maxHistoriesPref = (Preference) findPreference(getString(R.string.key_max_histories));
		maxHistoriesPref.setOnPreferenceClickListener(new MaxHistoriesClickListener(this));
		// The summary is formatted with the upper bound that onPositiveClick enforces.
		maxHistoriesPref.setSummary(getString(R.string.pref_summary_max_histories,
				getString(R.string.max_max_histories)));

		// delete history
		Preference clearHistoryPref = findPreference("clear_history");
		clearHistoryPref.setOnPreferenceClickListener(new ClearHistoryClickListener(this));

		// clear cache
		Preference clearCachePref = findPreference("clear_disk_cache");
		clearCachePref.setOnPreferenceClickListener(new ClearCacheClickListener(this));
	}
}
