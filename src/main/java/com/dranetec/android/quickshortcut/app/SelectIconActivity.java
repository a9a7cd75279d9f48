/*
 * Shows the icons of one icon pack. onStart reads the "theme" parcelable from the launching intent
 * and finishes if the intent, the extra, the theme or its package name is missing. Otherwise
 * loadThemeIcons shows the pack name, wires the buttons and starts LoadIconsTask, with the
 * progress view shown and the grid and not-found views hidden. The theme field is shared with the
 * menu handler and reportIconProblem, which both use its package name. Opening slides in from the
 * right, and finish reverses the slide.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.SortableItem;
import com.dranetec.android.quickshortcut.entity.Theme;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.TraceLog;

import java.util.List;

/**
 * The Class SelectIconActivity.
 */
public final class SelectIconActivity extends SherlockFragmentActivity {

    /** The theme. */
    Theme theme;

    /**
     * The theme's icons; the load task fills it.
     */
    List<SortableItem> icons;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        TraceLog.logStarted();
        // The language is applied before super.onCreate and setContentView, so the layout and
        // title load with the chosen locale.
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_icon);

        setTitle(getString(R.string.dialog_title_select_icon));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // Here the transition is set after super.finish, so closing slides back the opposite way
        // from opening.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.select_icon, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected
     * (com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        TraceLog.logStarted();
        // True is returned for every item, including unknown ids, so this handler consumes all
        // menu selections.
        switch (item.getItemId()) {
            case R.id.view_on_google_play:
                // The theme holds the package name of the icon pack, used for its
                // market page.
                IntentHelper.openMarketPage(SelectIconActivity.this, theme.getPackageName());
                break;
            case android.R.id.home:
                // The home button only finishes; no parent activity is started.
                finish();
                break;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible, so the checks run again and another
        // load starts each time the activity returns to the foreground.
        super.onStart();
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Each missing piece (intent, extra, theme, package name) simply finishes the activity
        // without a message.
        if (!intent.hasExtra("theme")) {
            finish();
            return;
        }
        theme = (Theme) intent.getParcelableExtra("theme");
        if (theme == null) {
            finish();
            return;
        }
        final String packageName = theme.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            loadThemeIcons(packageName);
        } else {
            finish();
        }
    }

    /**
     * Load theme icons.
     * 
     * @param packageName
     *            the package name
     */
    private void loadThemeIcons(final String packageName) {
        String name = theme.getLabel();
        // An empty pack label falls back to the unknown-app string.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.label_unknown_app);
        }
        ((TextView) findViewById(R.id.theme_name)).setText(name);
        findViewById(R.id.button_check_on_google_play).setOnClickListener(
                new CheckUpdateClickListener(this));
        findViewById(R.id.button_report).setOnClickListener(new ReportIconClickListener(this));
        // Progress is shown while the grid and the not-found message are hidden, before the task
        // starts.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.grid_icons).setVisibility(View.GONE);
        findViewById(R.id.not_found).setVisibility(View.GONE);
        // The task gets this activity and the pack's package name.
        new LoadIconsTask(SelectIconActivity.this, packageName).execute();
    }

    /**
     * Report icon problem.
     */
    final void reportIconProblem() {
        final String appName = getString(R.string.app_name);
        // The body holds a fixed note, a "----" separator, the pack label, its Play Store page and
        // the device info. For example, package com.example.icons gives the link ending
        // "?id=com.example.icons".
        StringBuilder content = new StringBuilder();
        content.append(getString(R.string.msg_actually_icons_are_available));
        content.append("\n----\n");
        content.append(theme.getLabel()).append("\n");
        content.append("https://play.google.com/store/apps/details?id=")
                .append(theme.getPackageName()).append("\n\n");
        content.append(IntentHelper.buildDeviceInfo(this));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(IntentHelper.feedbackMailUri());
        // The subject is the app name followed by ": Icon problem report".
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Icon problem report");
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        startActivity(intent);
    }
}
