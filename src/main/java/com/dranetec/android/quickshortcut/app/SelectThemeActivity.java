/*
 * Loads themes through ThemeLoadTask and offers Google Play searches for more themes by name.
 * onCreate binds one search button per entry in THEME_NAMES and starts a load. The searching flag
 * and the disabled refresh item keep a second load from starting while the flag is set. Choosing a
 * theme stores it and opens SelectIconActivity for a result; an OK result is passed back to this
 * activity's caller before finishing.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dialog.AdapterProvider;
import com.dialog.AlertDialogBuilder;
import com.dialog.ArgsAlertDialog;
import com.dialog.SimpleAlertDialog;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.Theme;
import com.dranetec.android.quickshortcut.util.ActivityTransitions;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.TraceLog;

import java.util.List;

public final class SelectThemeActivity extends SherlockFragmentActivity implements AdapterProvider {
    /**
     * Order matters: index i must match the i-th dialog option built in createAdapter() and the
     * i-th button bound in bindThemeButtons(), since both use the index to pick the search keyword.
     */
    private static final String[] THEME_NAMES = new String[] {
        "ADW Theme",
        "Nova Theme",
        "Apex Theme",
        "LauncherPro Theme",
        "GO Theme",
        "Holo Theme",
        "Atom Theme"
    };

    static final String TAG = SelectThemeActivity.class.getSimpleName();

    /**
     * Null until onCreateOptionsMenu runs, which can be after startSearch, hence the null check
     * there.
     */
    Menu optionsMenu;

    List<Theme> items;

    /**
     * Set when a load starts; while it is true, startSearch does nothing and the refresh item
     * stays disabled.
     */
    boolean searching;

    /**
     * Because the dialog uses an adapter, its rows come from createAdapter with request code 1 and
     * taps arrive in onItemClick.
     */
    final void showSearchOnGooglePlayDialog() {
        final SimpleAlertDialog dialog = (SimpleAlertDialog) new AlertDialogBuilder()
            .setTitle(getString(R.string.dialog_title_search_on_google_play))
            .setUseAdapter(true)
            .setRequestCode(1)
            .build();

        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public ListAdapter createAdapter(ArgsAlertDialog dialog, int requestCode) {
        // Any request code other than 1 yields null.
        ListAdapter adapter = null;

        if (requestCode == 1) {
            ThemeOption[] options = new ThemeOption[] {
                new ThemeOption(this, getString(R.string.label_theme_adw), R.drawable.ic_action_launcher_adw),
                new ThemeOption(this, getString(R.string.label_theme_nova), R.drawable.ic_action_launcher_nova),
                new ThemeOption(this, getString(R.string.label_theme_apex), R.drawable.ic_action_launcher_apex),
                new ThemeOption(this, getString(R.string.label_theme_launcherpro), R.drawable.ic_action_launcher_launcherpro),
                new ThemeOption(this, getString(R.string.label_theme_go), R.drawable.ic_action_launcher_go),
                new ThemeOption(this, getString(R.string.label_theme_holo), R.drawable.ic_action_launcher_holo),
                new ThemeOption(this, getString(R.string.label_theme_atom), R.drawable.ic_action_launcher_atom)
            };

            adapter = new ThemeSpinnerAdapter(this, this, android.R.layout.select_dialog_item, android.R.id.text1, options, options);
        }

        return adapter;
    }

    @Override
    public void onItemClick(ArgsAlertDialog dialog, int requestCode, int position) {
        if (requestCode == 1) {
            TraceLog.log("Type of the theme to be searched selected: " + position);

            // Positions outside the seven names, such as -1 or 7, start no search.
            if (position >= 0 && position < THEME_NAMES.length) {
                IntentHelper.openMarketSearch(this, THEME_NAMES[position]);
            }
        }
    }

    void openIconSelection(Theme theme) {
        Intent intent = new Intent(this, SelectIconActivity.class);
        intent.putExtra("theme", theme);

        // The theme is also kept in the static App.theme besides the intent extra;
        // onActivityResult clears it after an OK result.
        App.theme = theme;

        // Request code 256 is the one matched in onActivityResult.
        startActivityForResult(intent, 256);
    }

    /**
     * Being synchronized makes the check and the set of the flag one step for callers on different
     * threads.
     */
    private synchronized void startSearch(boolean forceDataFetch) {
        if (!searching) {
            searching = true;

            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.refresh).setEnabled(false);
            }

            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.not_found).setVisibility(View.GONE);

            // forceDataFetch is true from the refresh item and false from onCreate, and is passed
            // to the task unchanged.
            new ThemeLoadTask(this, forceDataFetch).execute();
        }
    }

    private void bindThemeButtons() {
        bindSearchButton(R.id.button_search_theme_adw, THEME_NAMES[0]);
        bindSearchButton(R.id.button_search_theme_nova, THEME_NAMES[1]);
        bindSearchButton(R.id.button_search_theme_apex, THEME_NAMES[2]);
        bindSearchButton(R.id.button_search_theme_launcherpro, THEME_NAMES[3]);
        bindSearchButton(R.id.button_search_theme_go, THEME_NAMES[4]);
        bindSearchButton(R.id.button_search_theme_holo, THEME_NAMES[5]);
        bindSearchButton(R.id.button_search_theme_atom, THEME_NAMES[6]);
    }

    private void bindSearchButton(int id, String keyword) {
        findViewById(id).setOnClickListener(new SearchThemeClickListener(this, keyword));
    }

    @Override
    public void finish() {
        super.finish();

        // The slide-back transition runs on every finish path, including Home and a successful
        // icon selection.
        ActivityTransitions.slideBackward(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or other results leave this activity open so the user can choose again.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            if (App.theme != null) {
                App.theme = null;
            }

            // The icon activity's data intent is passed through unchanged to this activity's
            // caller.
            setResult(RESULT_OK, data);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceLog.logStarted();

        LocaleUtils.applyLanguage(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        setTitle(getString(R.string.dialog_title_select_theme));

        ActivityTransitions.slideForward(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

        // finish() does not return early, so the buttons are still bound and a search still starts
        // on this pass.
        if (getIntent() == null) {
            finish();
        }

        bindThemeButtons();
        startSearch(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.select_theme, menu);

        optionsMenu = menu;

        // Covers a search that started in onCreate before the menu existed.
        if (searching) {
            optionsMenu.findItem(R.id.refresh).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceLog.logStarted();

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.refresh:
                startSearch(true);
                break;

            default:
                // Unknown items return false so the framework can pass them on to other handlers.
                result = false;
                break;
        }

        return result;
    }
}
