/*
 * Shows and applies the app's preferences. On API 11 and later the content area is replaced by a
 * SettingsFragment. Below that, the preferences XML is loaded and click listeners are attached to
 * the language, history-limit, clear-history and clear-cache entries. onCreateDialog builds the
 * legacy dialogs with ArgsDialogBuilder, each tagged with a caller code. The activity implements
 * the dialog callbacks: createChoices and createView supply dialog content, and onChoiceClick and
 * onPositiveClick act on the result. Each callback branches on the caller code. The static
 * clearHistory, clearDiskCache and trimHistoryAsync helpers do the actual work and take only a
 * Context or Activity.
 */
package com.dranetec.android.quickshortcut.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dialog.ArgsAlertDialog;
import com.dialog.ArgsDialogBuilder;
import com.dialog.ButtonClickCallback;
import com.dialog.ChoiceProvider;
import com.dialog.ViewProvider;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.ActivityTransitions;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.TraceLog;
import com.dranetec.android.quickshortcut.widget.ProgressDialog;

/**
 * Preferences screen. API 11 and later shows a SettingsFragment; older devices use the legacy
 * addPreferencesFromResource path with click listeners and numeric dialogs.
 */
public class SettingsActivity extends SherlockPreferenceActivity
        implements
        ButtonClickCallback,
        ChoiceProvider,
        ViewProvider {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceLog.logStarted();
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_settings);
        // The background goes on the window's content frame, the same container the settings
        // fragment replaces, so both the fragment and legacy paths show it.
        android.view.View v = getWindow().getDecorView().findViewById(android.R.id.content);
        v.setBackgroundResource(R.drawable.background);

        ActivityTransitions.slideForward(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 11) {
            showSettingsFragment();
        } else {
            addLegacyPreferences();
        }
    }

    @TargetApi(11)
    private void showSettingsFragment() {
        SettingsFragment fragment = new SettingsFragment();
        // The fragment replaces android.R.id.content directly, so no setContentView call is
        // needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private void addLegacyPreferences() {
        addPreferencesFromResource(R.xml.prefs);

        Preference p = findPreference(getString(R.string.key_language));
        p.setOnPreferenceClickListener(new LanguageSettingsClickListener(this));

        p = findPreference(getString(R.string.key_max_histories));
        p.setOnPreferenceClickListener(new MaxHistoriesSettingsClickListener(this));
        // The summary shows max_max_histories, the same upper bound that onPositiveClick checks
        // entered values against.
        String summary = getString(R.string.pref_summary_max_histories,
                getString(R.string.max_max_histories));
        p.setSummary(summary);

        // These two keys are literal strings rather than resources and must match the keys in the
        // prefs XML. Otherwise findPreference returns null.
        p = findPreference("clear_history");
        p.setOnPreferenceClickListener(new ClearHistorySettingsClickListener(this));

        p = findPreference("clear_disk_cache");
        p.setOnPreferenceClickListener(new ClearCacheSettingsClickListener(this));
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // On API 11 and later no dialog is built here for any id.
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 11) {
            return null;
        }

        if (id == DIALOG_MESSAGE) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.msg_deleting));
            return dialog;
        }

        int positiveButtonId = android.R.string.ok;
        int negativeButtonId = android.R.string.cancel;

        if (id == DIALOG_LANGUAGE) {
            // selectedLanguageIndex marks the preselected row. The entries come from
            // createChoices, and a pick is handled in onChoiceClick, both matched on
            // CALLER_LANGUAGE. Only a cancel button is set.
            return new ArgsDialogBuilder()
                    .setTitleResId(R.string.pref_language)
                    .setSingleChoiceItem(selectedLanguageIndex).setNegativeButtonResId(negativeButtonId)
                    .setRequestCode(CALLER_LANGUAGE)
                    .createDialog(this);
        }

        if (id == DIALOG_MAX_HISTORIES) {
            // setUseView makes the dialog body come from createView. The OK press is read back in
            // onPositiveClick under CALLER_MAX_HISTORIES.
            return new ArgsDialogBuilder()
                    .setTitleResId(R.string.pref_max_histories)
                    .setUseView(true).setPositiveButtonResId(positiveButtonId)
                    .setNegativeButtonResId(negativeButtonId)
                    .setRequestCode(CALLER_MAX_HISTORIES)
                    .createDialog(this);
        }

        if (id == DIALOG_CONFIRM_CLEAR_HISTORY) {
            return new ArgsDialogBuilder()
                    .setTitleResId(R.string.pref_clear_history)
                    .setMessageResId(R.string.msg_confirm_clear_history)
                    .setPositiveButtonResId(positiveButtonId)
                    .setNegativeButtonResId(negativeButtonId)
                    .setRequestCode(CALLER_CLEAR_HISTORY)
                    .createDialog(this);
        }

        if (id == DIALOG_CONFIRM_CLEAR_DISK_CACHE) {
            return new ArgsDialogBuilder()
                    .setTitleResId(R.string.pref_clear_disk_cache)
                    .setMessageResId(R.string.msg_confirm_clear_cache)
                    .setPositiveButtonResId(positiveButtonId)
                    .setNegativeButtonResId(negativeButtonId)
                    .setRequestCode(CALLER_CLEAR_DISK_CACHE)
                    .createDialog(this);
        }
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTransitions.slideBackward(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceLog.logStarted();
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /*
     * Dialogs.
     */

    static final int DIALOG_MESSAGE = 10001;
    /**
     * Dialog ids and caller codes share numbers (10001 appears in both). Dialog ids are compared
     * only in onCreateDialog and caller codes only in the callbacks, so the overlap does not mix
     * them.
     */
    static final int DIALOG_CONFIRM_CLEAR_HISTORY = 10002;
    static final int DIALOG_CONFIRM_CLEAR_DISK_CACHE = 10003;
    static final int DIALOG_LANGUAGE = 10004;
    static final int DIALOG_MAX_HISTORIES = 10005;

    private static final int CALLER_CLEAR_HISTORY = 10001;
    private static final int CALLER_CLEAR_DISK_CACHE = 10002;
    private static final int CALLER_LANGUAGE = 10003;
    private static final int CALLER_MAX_HISTORIES = 10004;

    /**
     * Preselected row for the language dialog. As an int field it starts at 0, the first entry.
     */
    int selectedLanguageIndex;

    @Override
    public void onChoiceClick(ArgsAlertDialog dialog, int caller, int item) {
        if (caller == CALLER_LANGUAGE) {
            // The item index from entry_languages is used on value_languages. Both arrays must
            // list languages in the same order and length, or the wrong code is saved or the
            // lookup throws.
            String[] values = getResources().getStringArray(R.array.value_languages);
            String value = values[item];
            Preference p = findPreference(getString(R.string.key_language));
            // commit writes synchronously, so the new language is stored before the restart reads
            // it.
            p.getEditor()
             .putString(getString(R.string.key_language), value)
             .commit();

            // Restart
            Intent intent = new Intent(this, CreateActivity.class);
            // With CLEAR_TOP, an existing CreateActivity in the task has everything above it
            // finished, including this screen. The activity is then rebuilt, which picks up the
            // new language.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public CharSequence[] createChoices(ArgsAlertDialog dialog, int caller) {
        if (caller == CALLER_LANGUAGE) {
            return getResources().getTextArray(R.array.entry_languages);
        }
        return null;
    }

    @Override
    public void onNegativeClick(ArgsAlertDialog dialog, int caller, View vg) {
        // Do nothing.
    }

    @Override
    public View createView(ArgsAlertDialog dialog, int caller) {
        if (caller == CALLER_MAX_HISTORIES) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_simple_view_editor, null);

            EditText edit = (EditText)view.findViewById(R.id.text);
            // Numeric input, one line, capped at maxlength_max_histories characters, which keeps
            // the text short enough to parse as an int.
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit.setMaxLines(1);

            // Restrict the maximum number of characters.
            int maxLength = getResources().getInteger(R.integer.maxlength_max_histories);
            edit.setFilters(new InputFilter[] {new LengthFilter(maxLength)});

            // Put current value inside the dialog.
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            // Prefills the stored limit, falling back to default_max_histories when nothing has
            // been saved.
            String s = prefs.getString(getString(R.string.key_max_histories),
                    getString(R.string.default_max_histories));
            if (s != null) {
                edit.setText(s);
            }
            return view;
        }
        return null;
    }

    @Override
    public void onPositiveClick(ArgsAlertDialog dialog, int caller, View vg) {
        if (caller == CALLER_CLEAR_HISTORY) {
            clearHistory(this);

        } else if (caller == CALLER_CLEAR_DISK_CACHE) {
            clearDiskCache(this);

        } else if (caller == CALLER_MAX_HISTORIES) {
            EditText edit = (EditText)vg.findViewById(R.id.text);
            String text = edit.getText().toString();
            // Empty input closes the dialog without changing anything.
            if (text == null || TextUtils.isEmpty(text)) {
                return;
            }
            try {
                // For example, "50" with a maximum of "100" passes the range check and trims the
                // history to 50. Values out of 0..max are ignored. Text that fails to parse,
                // whether the input or the maximum string, is caught and ignored.
                int data = Integer.parseInt(text);
                int maxMax = Integer.parseInt(getString(R.string.max_max_histories));
                if (0 <= data && data <= maxMax) {
                    trimHistoryAsync(this, data);
                }
            } catch (NumberFormatException e) {
                // Do nothing.
            }
        }
    }

    static void trimHistoryAsync(Activity activity, int data) {
        MaxHistoriesSaveTask task = new MaxHistoriesSaveTask();
        // The task is bound to the activity before execute. The limit is passed as the task's
        // single argument.
        task.attachActivity(activity);
        task.execute(data);
    }

    /**
     * Runs on the caller's thread and reports the outcome in a short toast.
     */
    static void clearHistory(Context context) {
        TraceLog.log("Clear history");
        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            // A DELETE without WHERE removes every row of the histories table.
            String query = "DELETE FROM histories;";
            stmt = db.compileStatement(query);
            stmt.execute();
            Toast.makeText(context,
                    R.string.msg_history_cleared,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context,
                    R.string.msg_error_update,
                    Toast.LENGTH_SHORT).show();
        } finally {
            // Both handles are null-checked because the failure can happen before either is
            // assigned. The statement is closed before the database.
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    static void clearDiskCache(Context context) {
        // Clearing is delegated to BitmapUtils. The listener is built with the same context.
        BitmapUtils.clearCache(context, new CacheClearedListener(context));
    }
}
