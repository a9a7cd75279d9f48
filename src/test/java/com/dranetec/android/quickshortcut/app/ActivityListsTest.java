/*
 * Drives CreateActivity end to end under Robolectric. setUp registers two apps with two activities
 * each; together with the app under test and its eight activities, that makes three apps and
 * twelve activities. The loaders and search tasks work in the background and keep their state in
 * static fields, so setUp and tearDown reset them by reflection. Tests then wait with
 * TestApps.waitFor until searchesDone reports both loaders stopped and both latest searches
 * finished. Most tests begin with start(), reach the two list fragments by class through the
 * fragment manager, and control delays with idleFor on the main looper.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.entity.LogDetail;
import com.dranetec.android.quickshortcut.loader.AppLoader;
import com.dranetec.android.quickshortcut.loader.GroupSearchTask;
import com.dranetec.android.quickshortcut.loader.GroupedAppLoader;
import com.dranetec.android.quickshortcut.loader.ItemSearchTask;
import com.dranetec.android.quickshortcut.service.SendLogService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The two activity lists of CreateActivity: start, both lists, keyword search, search method, multi-select. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListsTest {

	/**
	 * Set by start(), or directly by the error test, which must build it while its shadow fails.
	 */
	private CreateActivity activity;

	@Before
	public void setUp() throws Exception {
		// Resetting before installing keeps a previous test's loaded flag or finished task from
		// handing this test a stale list.
		resetLoaders();
		TestApps.install("com.a.zoo", "Zoo", android.R.drawable.ic_menu_camera, null,
				"CameraActivity=Camera", "GalleryActivity=Gallery");
		TestApps.install("com.b.mail", "Mail", android.R.drawable.ic_dialog_email, null,
				"InboxActivity=Inbox", "ComposeActivity=Compose");
	}

	@After
	public void tearDown() throws Exception {
		resetLoaders();
		// nineoldandroids keeps running animations in static state, so they are cleared to stop
		// them running on into the next test.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	/** Job 1: four titled tabs, the search-method spinner and settings (job 5 opens the search-method dialog). */
	@Test
	public void startsWithTabsSpinnerAndMenu() {
		start();
		PagerAdapter pager = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		assertEquals(4, pager.getCount());
		assertEquals("Apps", pager.getPageTitle(0));
		assertEquals("Activities", pager.getPageTitle(1));
		assertEquals("Favorites", pager.getPageTitle(2));
		assertEquals("History", pager.getPageTitle(3));
		// The two navigation entries are the two search methods that searchMethodSwitchesBothLists
		// switches between.
		assertEquals(2, activity.getSupportActionBar().getNavigationItemCount());

		shadowOf(activity).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 2: one group per app with its activities as children, sorted by label. */
	@Test
	public void groupedListShowsAppsWithTheirActivities() {
		start();
		ExpandableListView list = grouped().getContainer().findViewById(R.id.ApplicationsListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Groups run Mail, Quick Shortcut, Zoo by label; the middle one is the app itself, which
		// has 8 activities.
		assertEquals(3, groups.getGroupCount());
		View row = groups.getGroupView(0, false, null, list);
		assertEquals("Mail", text(row, R.id.ApplicationLabel));
		assertEquals("com.b.mail", text(row, R.id.ActivityDetail));
		assertEquals("Quick Shortcut", ((ActivityItem) groups.getGroup(1)).getLabel());
		assertEquals("Zoo", ((ActivityItem) groups.getGroup(2)).getLabel());
		assertEquals(2, groups.getChildrenCount(0));
		// Child 1 of Mail is Compose, although Inbox was registered first, so children are ordered
		// by label too.
		row = groups.getChildView(0, 1, true, null, list);
		assertEquals("Compose", text(row, R.id.ActivityLabel));
		assertEquals("com.b.mail/com.b.mail.ComposeActivity", text(row, R.id.ActivityDetail));
		assertEquals(8, groups.getChildrenCount(1));
	}

	/** Job 3: every activity of every app with app label, activity label and package/class. */
	@Test
	public void flatListShowsEveryActivity() {
		start();
		ListView list = flatList();
		// 12 rows = 2 + 2 + 8. Mail's rows come first and Zoo's last, with Inbox at 0 and Compose
		// at 1.
		assertEquals(12, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Mail", text(row, R.id.ApplicationLabel));
		assertEquals("Compose", text(row, R.id.ActivityLabel));
		assertEquals("com.b.mail/com.b.mail.ComposeActivity", text(row, R.id.ActivityDetail));
		assertEquals("Zoo", ((ActivityItem) list.getAdapter().getItem(11)).getLabel());
	}

	/** Job 4: filter after the keyword stayed a second, not-found store search, search button only with text. */
	@Test
	public void keywordSearchFiltersBothLists() {
		start();
		GeneralActivitiesFragment flat = flat();
		EditText keyword = flat.getContainer().findViewById(R.id.activity_keyword);
		// A finished filter replaces the adapter, so comparing identity with this reference shows
		// whether filtering has run.
		Object before = flat.adapter;
		// Changing the text to "mail" 500 ms after "ma" restarts the one-second wait. After a
		// further 999 ms the old adapter is still in place, and the next millisecond completes the
		// second and starts the search.
		keyword.setText("ma");
		idleFor(500);
		keyword.setText("mail");
		idleFor(999);
		assertSame(before, flat.adapter);
		idleFor(1);
		TestApps.waitFor(() -> flat.adapter != before && searchesDone());
		// "mail" matches only Mail's two activities, Inbox first.
		assertEquals(2, flat.adapter.getCount());
		assertEquals("Inbox", ((ActivityItem) flatList().getAdapter().getItem(0)).getActivityLabel());

		keyword.setText("nothing here");
		idleFor(1000);
		// With no match the not-found area replaces the list area.
		TestApps.waitFor(() -> shown(flat, R.id.filter_not_found) && !shown(flat, R.id.list_area));
		flat.getContainer().findViewById(R.id.search_on_google_play).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store search carries the keyword exactly as typed, space included.
		assertEquals("market://search?q=nothing here", market.getDataString());

		GroupedActivitiesFragment grouped = grouped();
		// Choosing entry 1 switches to the search-button method, in which the button is enabled
		// only while the keyword is non-empty.
		activity.onNavigationItemSelected(1, 1);
		EditText groupKeyword = grouped.getContainer().findViewById(R.id.activity_keyword);
		View button = grouped.getContainer().findViewById(R.id.search_button);
		assertFalse(button.isEnabled());
		groupKeyword.setText("cam");
		assertTrue(button.isEnabled());
		button.performClick();
		TestApps.waitFor(ActivityListsTest::searchesDone);
		// "cam" matches only Camera, so one group with one child remains.
		assertEquals(1, grouped.adapter.getGroupCount());
		assertEquals(1, grouped.adapter.getChildrenCount(0));
		assertEquals("Camera", ((ActivityItem) grouped.adapter.getChild(0, 0)).getActivityLabel());
		groupKeyword.setText("");
		assertFalse(button.isEnabled());
	}

	/** Job 5: the spinner and the dialog switch both lists between filtering and the search button. */
	@Test
	public void searchMethodSwitchesBothLists() {
		start();
		// pages left and shown again still follow the method
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Each idleFor(100) lets posted pager and navigation work run before the next step.
		pager.setCurrentItem(3, false);
		idleFor(100);
		pager.setCurrentItem(0, false);
		idleFor(100);
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		idleFor(100);
		assertEquals(View.VISIBLE, flat().getContainer().findViewById(R.id.search_button).getVisibility());
		assertEquals(View.VISIBLE, grouped().getContainer().findViewById(R.id.search_button).getVisibility());

		// The menu item opens the method dialog under tag "dialog"; idling commits it. Its checked
		// row 1 matches the spinner, and picking 0 must hide both search buttons and move the
		// spinner back.
		shadowOf(activity).clickMenuItem(R.id.search_method);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView choices = TestApps.findList(dialog.getDialog().getWindow().getDecorView());
		assertEquals(1, choices.getCheckedItemPosition());
		choices.performItemClick(null, 0, 0);
		idleFor(100);
		assertEquals(View.GONE, flat().getContainer().findViewById(R.id.search_button).getVisibility());
		assertEquals(View.GONE, grouped().getContainer().findViewById(R.id.search_button).getVisibility());
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	/** Job 6: long press starts multi-select; taps toggle rows; add to favorites and share; a plain tap edits. */
	@Test
	public void multiSelectAddsFavoritesAndShares() {
		start();
		GeneralActivitiesFragment flat = flat();
		// Outside multi-select a tap opens EditShortcutActivity with the row's ActivityItem under
		// "shortcutItem".
		row(0).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditShortcutActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("com.b.mail.InboxActivity", ((ActivityItem) edit.getParcelableExtra("shortcutItem")).getClassName());

		longPress(0);
		assertNotNull(flat.actionMode);
		assertTrue(TestApps.visible(activity, R.id.contextual_messsage_area));
		// While multi-select is active the pager ignores touches, so tabs cannot be swiped.
		assertFalse(pagerTakesTouch());
		// Tapping row 1 twice selects and then deselects it, leaving row 0 selected and the mode
		// open. Tapping row 0 then removes the last selection and ends the mode.
		row(1).performClick();
		row(1).performClick();
		assertNotNull(flat.actionMode);
		row(0).performClick();
		assertNull(flat.actionMode);
		// The message area hides after an animation, so the clock moves 500 ms before the check.
		idleFor(500);
		assertFalse(TestApps.visible(activity, R.id.contextual_messsage_area));
		assertTrue(pagerTakesTouch());

		longPress(0);
		row(1).performClick();
		// Adds the two selected rows, Inbox and Compose, then ends the mode. Ordered by class
		// name, ComposeActivity comes first.
		flat.actionMode.getMenu().performIdentifierAction(R.id.add_favorite, 0);
		assertNull(flat.actionMode);
		// The app's DatabaseHelper is opened directly to read the stored favorites.
		android.database.Cursor c = new com.dranetec.android.quickshortcut.util.DatabaseHelper(activity)
				.getReadableDatabase().rawQuery("SELECT class_name FROM favorites ORDER BY class_name", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("com.b.mail.ComposeActivity", c.getString(0));
		c.close();

		// Only Compose is selected, so the shared text holds its app label, activity label and
		// component joined by commas.
		longPress(1);
		flat.actionMode.getMenu().performIdentifierAction(R.id.share_app_info, 0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Mail,Compose,com.b.mail/com.b.mail.ComposeActivity"));
	}

	/** Job 9 (detail pane): on a large landscape screen a tapped row shows in the pane, whose OK creates the shortcut. */
	@Test
	@Config(qualifiers = "large-land")
	public void detailPaneShowsItemAndCreates() {
		// With the large-land qualifier a tap fills the detail pane instead of starting an
		// activity. The pane starts with the app label as the shortcut name and hides its cancel
		// button.
		start();
		row(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Mail", ((TextView) activity.findViewById(R.id.shortcut_name)).getText().toString());
		assertFalse(TestApps.visible(activity, R.id.button_cancel));
		// The name button opens a dialog with a name field; its positive button replaces the name
		// shown in the pane.
		activity.findViewById(R.id.button_shortcut_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("Write mail");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Write mail", ((TextView) activity.findViewById(R.id.shortcut_name)).getText().toString());

		activity.findViewById(R.id.button_ok).performClick();
		// OK sends the launcher's install-shortcut broadcast with the edited name and the row's
		// component, then finishes the activity.
		Intent install = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Write mail", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.b.mail.InboxActivity",
				((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Job 16: a failing package manager shows the error view with send log and a reload that retries. */
	@Test
	@Config(shadows = FailingPackageManager.class)
	public void loadErrorOffersSendLogAndReload() {
		// Set before the activity is built so the very first loads fail.
		FailingPackageManager.fail = true;
		activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		GeneralActivitiesFragment flat = flat();
		TestApps.waitFor(() -> shown(flat, R.id.load_error) && shown(grouped(), R.id.load_error));
		assertFalse(shown(flat, R.id.list_area));

		flat.getContainer().findViewById(R.id.button_send_log).performClick();
		// Send log starts SendLogService; its LogDetail must include the message of the exception
		// thrown below.
		Intent log = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SendLogService.class.getName(), log.getComponent().getClassName());
		assertTrue(((LogDetail) log.getParcelableExtra("log")).log.contains("package manager died"));

		// Each list has its own reload button, so both are pressed after the failure is switched
		// off.
		FailingPackageManager.fail = false;
		flat.getContainer().findViewById(R.id.button_reload).performClick();
		grouped().getContainer().findViewById(R.id.button_reload).performClick();
		TestApps.waitFor(ActivityListsTest::searchesDone);
		assertFalse(shown(flat, R.id.load_error));
		assertTrue(shown(flat, R.id.list_area));
		assertEquals(12, flat.adapter.getCount());
		assertEquals(3, grouped().adapter.getGroupCount());
	}

	/** A package manager that fails while asked to. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class FailingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * volatile because the test thread writes it while background loaders read it.
		 */
		static volatile boolean fail;

		@Implementation
		@Override
		public List<PackageInfo> getInstalledPackages(int flags) {
			// Only getInstalledPackages fails; other package-manager calls keep the stock shadow
			// behavior.
			if (fail) {
				throw new IllegalStateException("package manager died");
			}
			return super.getInstalledPackages(flags);
		}
	}

	/**
	 * Builds the activity, waits for both loads and searches, and checks the starting counts of
	 * three groups and twelve rows.
	 */
	private void start() {
		activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		TestApps.waitFor(ActivityListsTest::searchesDone);
		assertEquals(3, grouped().adapter.getGroupCount());
		assertEquals(12, flat().adapter.getCount());
	}

	/** A long press and the click its release delivers (the listener does not consume the long press). */
	private void longPress(int position) {
		row(position).performLongClick();
		row(position).performClick();
	}

	/**
	 * Measuring and laying out the window makes the ListView create its row views. The child index
	 * is offset by the first visible position, and rows beyond the 800-pixel height are not
	 * created.
	 */
	private View row(int position) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ListView list = flatList();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private boolean pagerTakesTouch() {
		long now = SystemClock.uptimeMillis();
		// True when the pager consumes an ACTION_DOWN at (10, 10); false means touches are
		// blocked.
		return activity.findViewById(R.id.pager).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * Advances the main looper's clock by ms and runs every task due by then, so delays are tested
	 * without real waiting.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Checks only the view's own visibility, unlike TestApps.visible, which also requires its
	 * parents to be shown.
	 */
	private static boolean shown(BaseActivitiesFragment f, int id) {
		return f.getContainer().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the first fragment of the given class, or fails the test.
	 */
	private <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private GroupedActivitiesFragment grouped() {
		return fragment(GroupedActivitiesFragment.class);
	}

	private GeneralActivitiesFragment flat() {
		return fragment(GeneralActivitiesFragment.class);
	}

	private ListView flatList() {
		return flat().getContainer().findViewById(R.id.ApplicationsListView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Both loaders have ended and both latest searches have delivered. */
	static boolean searchesDone() throws Exception {
		// Reads the loaders' running flags and the search tasks' instance fields by reflection;
		// the whole condition holds only once both tasks report FINISHED.
		return !AppLoader.isRunning() && !GroupedAppLoader.isRunning()
				&& ((AsyncTask<?, ?, ?>) get(ItemSearchTask.class, "instance")).getStatus() == AsyncTask.Status.FINISHED
				&& ((AsyncTask<?, ?, ?>) get(GroupSearchTask.class, "instance")).getStatus() == AsyncTask.Status.FINISHED;
	}

	/** The loaders and search tasks keep their state in statics, which outlive a test. */
	public static void resetLoaders() throws Exception {
		// Field names must match the classes' private statics; a renamed field makes
		// getDeclaredField throw NoSuchFieldException.
		for (Class<?> c : new Class<?>[] {AppLoader.class, GroupedAppLoader.class}) {
			set(c, "running", false);
			set(c, "loaded", false);
			set(c, "error", null);
		}
		for (Class<?> c : new Class<?>[] {ItemSearchTask.class, GroupSearchTask.class}) {
			set(c, "instance", null);
			((List<?>) get(c, "holder")).clear();
		}
	}

	/**
	 * The fields are static, so null serves as the object; setAccessible opens private fields.
	 */
	private static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Writes a static field, private ones included, through the same lookup as get.
	 */
	public static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
