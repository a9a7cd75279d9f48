/*
 * Hosts the main shortcut-creation screen: a tabbed ViewPager of activity-list fragments, an
 * action bar list and a dialog for choosing the search method, and a crash-log prompt at startup.
 * Fragments may arrive through addFragment before onCreate builds the pager; they are queued and
 * then registered in initViewPager. Both search method inputs map a position to searchMethod and
 * pass the mode to the adapter's updateFragments. Selecting an item either shows it in an
 * in-layout detail fragment or starts EditShortcutActivity, whose OK result becomes a shortcut
 * install intent that is returned to the caller or broadcast. Action-mode callbacks fade a message
 * area in or out and lock paging while it shows.
 */
package com.dranetec.android.quickshortcut.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dialog.AlertDialogBuilder;
import com.dialog.ArgsAlertDialog;
import com.dialog.ButtonClickCallback;
import com.dialog.ChoiceProvider;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.TabPagerAdapter;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.ActivityTransitions;
import com.dranetec.android.quickshortcut.util.CrashReporter;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.ShortcutHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;
import com.dranetec.android.quickshortcut.util.VersionUtil;
import com.dranetec.android.quickshortcut.widget.CustomViewPager;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog, action bar navigation, action mode and item listener interfaces so that
 * dialogs and fragments report back to this activity.
 */
@SuppressWarnings("unchecked")
public final class CreateActivity extends SherlockFragmentActivity
        implements OnNavigationListener, ButtonClickCallback, ChoiceProvider, ActionModeListener,
        ActivityItemListener {

    private static final String TAG = CreateActivity.class.getSimpleName();

    /**
     * onChoiceClick acts only on this code; the crash dialog uses 100 and the edit screen 256 as
     * literals.
     */
    private static final int REQUEST_SEARCH_METHOD = 101;

    private TabPagerAdapter pagerAdapter;

    private PageIndicator pageIndicator;

    private CustomViewPager viewPager;

    /**
     * Fragments registered before the adapter exists; initViewPager drains and clears this list,
     * and it stays null if nothing arrives early.
     */
    private List<Fragment> pendingFragments;

    /**
     * 0 filters as you type, 1 uses the search button; it also preselects the checked item in the
     * search method dialog.
     */
    private int searchMethod = 0;

    /**
     * Initialize ViewPager objects
     */
    private void initViewPager() {
        // Must run after setContentView, because the pager and the indicator are found by id;
        // pending fragments go into the adapter before it is attached to the pager.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);

        if (pendingFragments != null) {
            for (Fragment fragment : pendingFragments) {
                pagerAdapter.registerFragment(fragment);
            }
            pendingFragments.clear();
        }

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        setRtlLayoutDirection();
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Show dialog
     * 
     * @param df DialogFragment
     */
    private void showDialog(DialogFragment df) {
        // A null dialog is ignored; every dialog is shown under the same tag, "dialog".
        if (df != null) {
            df.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Forces left-to-right layout direction on the tab indicator
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setRtlLayoutDirection() {
        // setLayoutDirection exists only from API 17, so on older versions the indicator keeps its
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            findViewById(R.id.indicator).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Shows search method selection Dialog
     */
    private void showSearchMethodDialog() {
        // Passing searchMethod opens the dialog on the mode in use; its items come from
        // createChoices and the pick comes back to onChoiceClick.
        DialogFragment df = (DialogFragment) new AlertDialogBuilder()
                .setTitle(getString(R.string.dialog_title_search_method))
                .setIcon(R.drawable.ic_action_info)
                .setRequestCode(REQUEST_SEARCH_METHOD)
                .setSingleChoiceItem(searchMethod)
                .setCancelable(true)
                .build();
        showDialog(df);
    }

    /**
     * Checks if the fragment uses the full-size contextual message area
     * 
     * @param fragment {@link BaseActivitiesFragment}
     * @return true if the fragment uses the full-size contextual message area
     */
    private boolean isContextualMessageArea(BaseActivitiesFragment fragment) {
        // A null fragment gets the short area. Grouped and general fragments use the full-size
        // area; any other subclass gets the short one.
        if (fragment == null) {
            return false;
        } else {
            if (fragment instanceof GroupedActivitiesFragment) {
                return true;
            } else if (fragment instanceof GeneralActivitiesFragment) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows the crash dialog
     */
    private void showCrashDialog() {
        String msg;
        // The out-of-memory wording is used when CrashReporter.checkOutOfMemory returns true.
        if (CrashReporter.checkOutOfMemory(getApplicationContext())) {
            msg = getString(R.string.msg_crashed_oome);
        } else {
            msg = getString(R.string.msg_crashed);
        }
        // Request code 100 routes the buttons to onPositiveClick, which sends the log, and
        // onNegativeClick, which deletes it; the dialog cannot be canceled, so the user must pick
        // one.
        DialogFragment df = (DialogFragment) new AlertDialogBuilder().setRequestCode(100).setMessage(msg).setPositiveButton(getString(R.string.label_send_log)).setNegativeButton(getString(R.string.label_dont_send_log)).setCancelable(false).build();
        showDialog(df);
    }

    /**
     * Logs memory class size for diagnostic purpose
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void logMemoryClass() {
        // getMemoryClass needs API 5; the value is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            com.dranetec.android.quickshortcut.util.AppLog.info(TAG, "memory class: " + memoryClass);
        }
    }

    /**
     * Register the fragment to Pager
     * 
     * @param fragment {@link Fragment} to pager
     */
    public void addFragment(Fragment fragment) {
        // May be called before onCreate has built the pager, so fragments are held here until
        // initViewPager registers them; once the pager exists they are registered at once.
        if (pagerAdapter != null) {
            pagerAdapter.registerFragment(fragment);
            return;
        }
        // The list is created on the first early call only.
        if (pendingFragments == null) {
            pendingFragments = new ArrayList<Fragment>();
        }
        pendingFragments.add(fragment);
    }

    /**
     * Dialog button callback#onChoiceClick
     */
    @Override
    public void onChoiceClick(ArgsAlertDialog argsAlertDialog, int requestCode, int position) {
        // Any request code other than REQUEST_SEARCH_METHOD is ignored.
        switch (requestCode) {
            case REQUEST_SEARCH_METHOD:
                TraceLog.log("Search method selected:" + position);
                // Position 0 filters as you type (true), 1 uses the search button (false); any
                // other position falls back to filtering, so searchMethod stays 0 or 1.
                switch (position) {
                    case 0:
                        // Filter as you type
                        searchMethod = 0;
                        pagerAdapter.updateFragments(true);
                        break;
                    case 1:
                        // Search button
                        searchMethod = 1;
                        pagerAdapter.updateFragments(false);
                        break;
                    default:
                        // Default to label search
                        searchMethod = 0;
                        pagerAdapter.updateFragments(true);
                        break;
                }
                // Keeps the action bar list in step with the dialog; onNavigationItemSelected uses
                // the same mapping, so either path leaves the same mode.
                getSupportActionBar().setSelectedNavigationItem(position);
                break;
        }
    }

    /**
     * Dialog button callback#onPositiveClick
     */
    @Override
    public void onPositiveClick(ArgsAlertDialog argsAlertDialog, int requestCode, View view) {
        TraceLog.log("Dialog positive clicked: requestCode: " + requestCode);
        switch (requestCode) {
            // 100 is the crash dialog's code; accepting sends the stored log.
            case 100:
                CrashReporter.sendCrashLog(getApplicationContext());
                break;
        }
    }

    /**
     * ActionModeListener#onActionModeStart
     */
    @Override
    public void onActionModeStart(BaseActivitiesFragment fragment) {
        View contextualMsgArea;
        // The area picked here must match the one onActionModeEnd picks for the same
        // fragment, or the wrong view is faded.
        if (isContextualMessageArea(fragment)) {
            contextualMsgArea = findViewById(R.id.contextual_messsage_area);
        } else {
            contextualMsgArea = findViewById(R.id.contextual_messsage_area_short);
        }
        // The view is made visible before the fade-in so the alpha animation can be seen; paging
        // is turned off so a swipe cannot change tabs during action mode.
        contextualMsgArea.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(contextualMsgArea, "alpha", 1).setDuration(200).start();
        viewPager.setPagingEnabled(false);
    }

    /**
     * ActivityItemListener#onItemSelected
     */
    @Override
    public void onItemSelected(ActivityItem item) {
        // On a layout with a detail pane, the item is shown in place. Otherwise
        // EditShortcutActivity opens with the item in the "shortcutItem" extra, which it needs to
        // stay open, and its result returns under request code 256.
        final EditShortcutFragment fragment = (EditShortcutFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frag_detail);
        if (fragment != null && fragment.isInLayout()) {
            fragment.showItem(item);
        } else {
            Intent intent = new Intent(this, EditShortcutActivity.class);
            intent.putExtra("shortcutItem", item);
            startActivityForResult(intent, 256);
        }
    }

    /**
     * Dialog button callback#createChoices
     */
    @Override
    public CharSequence[] createChoices(ArgsAlertDialog argsAlertDialog, int requestCode) {
        Resources res = getResources();
        // The action bar list uses the same array, so dialog positions and list positions name the
        // same modes.
        return res.getTextArray(R.array.entry_search_methods);
    }

    /**
     * Dialog button callback#onNegativeClick
     */
    @Override
    public void onNegativeClick(ArgsAlertDialog argsAlertDialog, int requestCode, View view) {
        TraceLog.log("Dialog negative clicked: requestCode: " + requestCode);
        switch (requestCode) {
            case 100:
                // Declining deletes the stored crash log instead of sending it.
                CrashReporter.deleteCrashLog(getApplicationContext());
                break;
        }
    }

    /**
     * ActionModeListener#onActionModeEnd
     */
    @Override
    public void onActionModeEnd(BaseActivitiesFragment fragment) {
        View contextualMsgArea;
        if (isContextualMessageArea(fragment)) {
            contextualMsgArea = findViewById(R.id.contextual_messsage_area);
        } else {
            contextualMsgArea = findViewById(R.id.contextual_messsage_area_short);
        }
        // Fades out over 200 ms, the length of the fade-in; the area is passed to
        // HideOnAnimationEndListener for the end of the fade, while paging is re-enabled at once
        // rather than after the animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contextualMsgArea, "alpha", 0);
        animator.setDuration(200);
        animator.addListener(new HideOnAnimationEndListener(this, contextualMsgArea));
        animator.start();
        viewPager.setPagingEnabled(true);
    }

    /*
     * Overridden methods
     */

    @Override
    public void finish() {
        // The slide-back transition is applied before super.finish; this also runs when
        // onActivityResult closes the screen after a shortcut is made.
        ActivityTransitions.slideBackward(this);
        super.finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK) {
                    // Only an OK result is acted on, and canceling the editor leaves this screen
                    // open; the returned data is turned into a shortcut install intent.
                    Intent intent = ShortcutHelper.createShortcutInstallIntent(this, data);
                    // When started by a create-shortcut request, the intent is handed back as this
                    // activity's result; otherwise it is broadcast so the shortcut is installed
                    // directly.
                    if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
                        Toast.makeText(this, getString(R.string.msg_created_shortcut), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, intent);
                    } else {
                        sendBroadcast(intent);
                    }
                    // On both paths the review prompt is shown and then the activity closes.
                    IntentHelper.promptReview(this);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.logStarted();

        // The language is applied before super.onCreate and setContentView, so the layout and
        // strings are loaded in it.
        LocaleUtils.applyLanguage(this);

        // Set version code
        VersionUtil.saveVersionCode(getApplicationContext());

        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_create);
        // The title is cleared so the bar shows the logo and the search method list instead.
        getSupportActionBar().setTitle(null);

        // Setup search method selector
        Context context = getSupportActionBar().getThemedContext();
        // The bar's themed context makes the spinner items match the action bar; selections come
        // to onNavigationItemSelected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.entry_search_methods, R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(adapter, this);

        // Set logo
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

        // Init objects
        initViewPager();

        // Log memoryClass
        logMemoryClass();

        // Report unsent crash log
        if (CrashReporter.hasCrashLog(getApplicationContext())) {
            // Runs only when a stored log exists, after the pager is set up.
            showCrashDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Settings and search method items from this menu are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Same mapping as the search method dialog: 0 filter as you type, 1 search button, anything
        // else 0.
        switch (itemPosition) {
            case 0:
                // Filter as you type
                searchMethod = 0;
                pagerAdapter.updateFragments(true);
                break;
            case 1:
                // Search button
                searchMethod = 1;
                pagerAdapter.updateFragments(false);
                break;
            default:
                // Default to label search
                searchMethod = 0;
                pagerAdapter.updateFragments(true);
                break;
        }
        // Returning true marks the selection as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        TraceLog.logStarted();
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.search_method:
                showSearchMethodDialog();
                break;
            default:
                // Unhandled items return false so the framework can deal with them.
                result = false;
                break;
        }
        return result;
    }
}
