/*
 * Fills the favorites or history table through FavoriteSaver or HistoryStore, opens
 * CreateActivity, pages its ViewPager to that tab and works the list: taps, long-presses and
 * action-mode menu items. Row order comes from stored creation time, so saves are spaced more than
 * a second apart. Helpers fetch the tab's fragment, wait for its list to load, lay it out to get
 * row views, and read labels from the adapter or rows from the database. An installed mail app
 * with two activities stands beside a package that is not installed, which lists as an unknown
 * app.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.logic.FavoriteSaver;
import com.dranetec.android.quickshortcut.logic.HistoryStore;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutListsTest {

	@Before
	public void installApps() {
		// Installs com.example.mail with its email icon and the two activities whose titles show
		// as Inbox and Compose in the lists.
		TestApps.install("com.example.mail", "Mail", android.R.drawable.ic_dialog_email, null,
				"InboxActivity=Inbox", "ComposeActivity=Compose");
	}

	@After
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	/** Job 7: favorites oldest first, tap opens the editor, unknown app offers its store page, select and share. */
	@Test
	public void favoritesTab() throws Exception {
		FavoriteSaver saver = new FavoriteSaver(RuntimeEnvironment.getApplication());
		saver.saveFavorites(Arrays.asList(item("com.example.mail", "InboxActivity")));
		// More than a second between saves gives the two batches different stored times, so their
		// order is fixed.
		Thread.sleep(1100);
		// zz.gone is not installed, so its row lists as "Unknown app" with a null activity label.
		saver.saveFavorites(Arrays.asList(item("com.example.mail", "ComposeActivity"), item("zz.gone", "MissingActivity")));

		CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		FavoritesFragment fragment = (FavoritesFragment) tab(activity, 2);
		// Waits until the adapter holds three rows and the list area is shown.
		ListView list = loaded(fragment, 3);
		assertEquals(Arrays.asList("Mail/Inbox", "Mail/Compose", "Unknown app/null"), labels(list));

		assertEditorOpened(activity, row(list, 1), "com.example.mail.ComposeActivity");
		assertStorePageOffered(activity, row(list, 2), "zz.gone");

		// The long-press starts action mode; the taps that follow mark rows 0 and 1, which the
		// shared text lists in that order.
		row(list, 0).performLongClick();
		row(list, 0).performClick();
		row(list, 1).performClick();
		fragment.actionMode.getMenu().performIdentifierAction(R.id.share_app_info, 0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Each shared line is label, activity label and package/class, comma-separated and ending
		// with a newline.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
				"Mail,Inbox,com.example.mail/com.example.mail.InboxActivity\n"
						+ "Mail,Compose,com.example.mail/com.example.mail.ComposeActivity\n"));
		// Sharing ends the action mode.
		assertNull(fragment.actionMode);
	}

	/** Job 8: history newest first, the same taps, add to favorites, share, remove with confirmation. */
	@Test
	public void historyTab() throws Exception {
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		store.add(item("com.example.mail", "ComposeActivity"));
		Thread.sleep(1100);
		store.add(item("zz.gone", "MissingActivity"));
		Thread.sleep(1100);
		// Added compose, unknown, inbox in that order; the tab lists newest first, so the order is
		// reversed.
		store.add(item("com.example.mail", "InboxActivity"));

		CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		HistoryFragment fragment = (HistoryFragment) tab(activity, 3);
		ListView list = loaded(fragment, 3);
		assertEquals(Arrays.asList("Mail/Inbox", "Mail/Compose", "Unknown app/null"), labels(list));

		assertEditorOpened(activity, row(list, 1), "com.example.mail.ComposeActivity");
		assertStorePageOffered(activity, row(list, 2), "zz.gone");

		row(list, 0).performLongClick();
		row(list, 0).performClick();
		fragment.actionMode.getMenu().performIdentifierAction(R.id.add_favorite, 0);
		assertEquals(activity.getString(R.string.msg_favorites_added), ShadowToast.getTextOfLatestToast());
		// Only the selected Inbox row reached the favorites table, and the action mode has ended.
		assertEquals(Arrays.asList("com.example.mail/com.example.mail.InboxActivity"), rows("favorites"));
		assertNull(fragment.actionMode);

		row(list, 1).performLongClick();
		row(list, 1).performClick();
		fragment.actionMode.getMenu().performIdentifierAction(R.id.share_app_info, 0);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.contains("Mail,Compose,com.example.mail/com.example.mail.ComposeActivity"));

		// Marks Inbox and the unknown app for removal; all three rows remain until the dialog is
		// confirmed.
		row(list, 0).performLongClick();
		row(list, 0).performClick();
		row(list, 2).performClick();
		fragment.actionMode.getMenu().performIdentifierAction(R.id.remove_history, 0);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(3, rows("histories").size());
		ok();
		assertEquals(activity.getString(R.string.msg_removed_history), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("com.example.mail/com.example.mail.ComposeActivity"), rows("histories"));
		// After removal the tab reloads down to the one remaining row.
		assertEquals(Arrays.asList("Mail/Compose"), labels(loaded(fragment, 1)));
	}

	/**
	 * Builds an item whose class name is the package, a dot, then cls.
	 */
	private static ActivityItem item(String pkg, String cls) {
		ActivityItem item = new ActivityItem();
		item.setPackageName(pkg);
		item.setClassName(pkg + "." + cls);
		return item;
	}

	/**
	 * Taps the row and expects EditShortcutActivity to start with the row's item under
	 * "shortcutItem".
	 */
	private static void assertEditorOpened(CreateActivity activity, View row, String className) {
		row.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditShortcutActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(className, ((ActivityItem) intent.getParcelableExtra("shortcutItem")).getClassName());
	}

	/**
	 * Tapping an uninstalled app starts nothing at first; only the confirm dialog's positive
	 * button opens the store page for that package.
	 */
	private static void assertStorePageOffered(CreateActivity activity, View row, String pkg) {
		row.performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		ok();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + pkg, intent.getDataString());
	}

	/**
	 * Presses the positive button of the latest dialog and idles the main looper so its handler
	 * runs.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Pages the ViewPager to the tab, idles so the page is made, and returns the adapter's
	 * fragment for that position.
	 */
	private static BaseActivitiesFragment tab(CreateActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		shadowOf(activity.getMainLooper()).idle();
		return (BaseActivitiesFragment) ((com.dranetec.android.quickshortcut.adapter.TabPagerAdapter) pager.getAdapter())
				.getItem(position);
	}

	/**
	 * Polls until the adapter holds count rows and the list area is visible, then returns the
	 * list.
	 */
	private static ListView loaded(BaseActivitiesFragment fragment, int count) {
		final ListView list = (ListView) fragment.getView().findViewById(R.id.ApplicationsListView);
		TestApps.waitFor(() -> list.getAdapter().getCount() == count
				&& fragment.getView().findViewById(R.id.list_area).getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * A 480 by 800 measure and layout makes the ListView create its row views; with the list
	 * unscrolled, the child index equals the adapter position.
	 */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position).findViewById(R.id.root);
	}

	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ActivityItem item = (ActivityItem) list.getAdapter().getItem(i);
			// A missing activity label prints as "null", as the unknown app's row does.
			labels.add(item.getLabel() + "/" + item.getActivityLabel());
		}
		return labels;
	}

	/**
	 * Reads package/class pairs from the table, oldest created_at first; the table name is pasted
	 * into the SQL.
	 */
	private static List<String> rows(String table) {
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
				Cursor c = db.rawQuery("SELECT package_name, class_name FROM " + table + " ORDER BY created_at", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "/" + c.getString(1));
			}
		}
		return rows;
	}
}
