/*
 * Shows the shortcut edit screen for one ActivityItem passed in the "shortcutItem" extra, hosting
 * an EditShortcutFragment under the tag "edit_shortcut". A missing extra, or an item with no
 * package name, closes the activity at once. Back and the action bar home button both go through
 * the fragment's confirmDiscardChanges instead of finishing directly. Slide animations are set
 * when the screen opens and when it finishes.
 */
package com.dranetec.android.quickshortcut.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.TraceLog;

public final class EditShortcutActivity extends SherlockFragmentActivity {

    private void confirmDiscardChanges() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("edit_shortcut");
        // If no edit fragment is attached, back and home do nothing here.
        if (currentFragment != null && currentFragment instanceof EditShortcutFragment) {
            ((EditShortcutFragment) currentFragment).confirmDiscardChanges();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse of the slide pair set in onCreate.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity by itself.
        confirmDiscardChanges();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.logStarted();
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_edit_shortcut);
        setTitle(getString(R.string.dialog_title_edit_shortcut));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        // ActionBar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set logo
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

        final Intent intent = getIntent();
        // The screen needs an item with a non-empty package name; otherwise it finishes without
        // showing anything.
        if (intent != null && intent.hasExtra("shortcutItem")) {
            ActivityItem item = (ActivityItem) intent.getParcelableExtra("shortcutItem");
            if (item != null && !TextUtils.isEmpty(item.getPackageName())) {
                // Show shortcut detail
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                EditShortcutFragment newFragment = new EditShortcutFragment();
                Bundle args = new Bundle();
                args.putParcelable("shortcutItem", item);
                // The fragment reads the item from its arguments, which are kept when it is
                // recreated.
                newFragment.setArguments(args);

                // Keep a fragment already shown
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("edit_shortcut");
                // After a configuration change the old fragment is restored under the same tag
                // with the user's edits; it stays, so no second editor is stacked in the root view.
                if (currentFragment == null) {
                    ft.add(R.id.root, newFragment, "edit_shortcut");
                    ft.commit();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceLog.logStarted();
        boolean result = true;
        switch (item.getItemId()) {
            // Home takes the same discard check as back instead of navigating up directly.
            case android.R.id.home:
                confirmDiscardChanges();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
