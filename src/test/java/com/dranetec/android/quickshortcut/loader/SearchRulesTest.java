/*
 * Tests how ItemSearchTask and GroupSearchTask match queries and how they end relative to
 * AppLoader and GroupedAppLoader. Items and groups given to the tasks' static addItem and addGroup
 * feed the searches directly, while loader runs fill them from the package manager. Every search
 * reports through a Done callback, whose flags the tests poll with waitFor. Loader and task state
 * is static, so it is reset before and after each test.
 */
package com.dranetec.android.quickshortcut.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;

import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.adapter.AppListAdapter;
import com.dranetec.android.quickshortcut.adapter.GroupedAppListAdapter;
import com.dranetec.android.quickshortcut.app.ActivityListsTest;
import com.dranetec.android.quickshortcut.entity.ActivityGroup;
import com.dranetec.android.quickshortcut.entity.ActivityItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The search tasks' matching rules and how the loaders end the searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() throws Exception {
		// Clears the static loader and search state shared by every test in this sandbox.
		ActivityListsTest.resetLoaders();
	}

	/** Every term (space or full-width space separated) must be in the label or package/class, any case. */
	@Test
	public void everyTermMustMatchIgnoringCase() {
		ItemSearchTask.addItem(item("Mail", "com.b.mail", "Inbox"));
		ItemSearchTask.addItem(item("Mail", "com.b.mail", "Compose"));
		ItemSearchTask.addItem(item("Camera", "com.a.cam", "Camera"));
		ItemSearchTask.addItem(item(null, "com.x", "Nameless"));
		// The ideographic space splits the query into "MAIL" and "inb": Inbox has both, Compose
		// lacks "inb", and Nameless, which has no label, is kept as well.
		assertEquals(Arrays.asList("Inbox", "Nameless"), search("MAIL\u3000inb"));
		// The double space yields two terms, "cam" and "a.cam"; only com.a.cam and the unlabelled
		// item match both.
		assertEquals(Arrays.asList("Camera", "Nameless"), search("cam  A.CAM"));
		// No labelled item holds both terms, but the unlabelled item still matches, as it does for
		// every query here.
		assertEquals(Arrays.asList("Nameless"), search("mail camera"));
		// A null query returns all four items.
		assertEquals(4, search(null).size());

		ActivityGroup mail = new ActivityGroup();
		mail.setItem(item("Mail", "com.b.mail", null));
		mail.setItems(new ArrayList<>(Arrays.asList(item("Mail", "com.b.mail", "Inbox"), item("Mail", "com.b.mail", "Compose"))));
		ActivityGroup camera = new ActivityGroup();
		camera.setItem(item("Camera", "com.a.cam", null));
		camera.setItems(new ArrayList<>(Arrays.asList(item("Camera", "com.a.cam", "Camera"))));
		GroupSearchTask.addGroup(mail);
		GroupSearchTask.addGroup(camera);
		GroupedAppListAdapter groups = new GroupedAppListAdapter(context);
		Done done = new Done();
		// "COMPOSE mail" keeps the mail group with only its Compose child, since "compose" is in
		// that child's class name, and drops the camera group.
		GroupSearchTask.start(groups, "COMPOSE mail", done).launch();
		TestApps.waitFor(() -> done.ended);
		assertEquals(1, groups.getGroupCount());
		assertEquals(1, groups.getChildrenCount(0));
		assertEquals("Compose", ((ActivityItem) groups.getChild(0, 0)).getActivityLabel());
	}

	/** A search launched after the load's work but before its end takes each item once; no activities at all ends empty. */
	@Test
	public void loadersEndTheSearches() throws Exception {
		AppListAdapter items = new AppListAdapter(context);
		GroupedAppListAdapter groups = new GroupedAppListAdapter(context);
		Done itemsDone = new Done();
		Done groupsDone = new Done();
		// The searches are created before either loader starts.
		ItemSearchTask itemSearch = ItemSearchTask.start(items, null, itemsDone);
		GroupSearchTask groupSearch = GroupSearchTask.start(groups, null, groupsDone);
		AppLoader appLoader = AppLoader.load(context, null);
		appLoader.startLoading();
		GroupedAppLoader groupedLoader = GroupedAppLoader.load(context, null);
		groupedLoader.startLoading();
		// get waits for each loader's work; the searches are launched only after that, before the
		// loaders have ended.
		appLoader.get();
		groupedLoader.get();
		itemSearch.launch();
		groupSearch.launch();
		Thread.sleep(300);
		TestApps.waitFor(() -> itemsDone.ended && groupsDone.ended);
		assertEquals(8, items.getCount());
		assertEquals(1, groups.getGroupCount());
		// Eight items and one group of eight children: each loaded item appears once.
		assertEquals(8, groups.getChildrenCount(0));

		ActivityListsTest.resetLoaders();
		// With the app's own package removed the loaders find no activities; each Done launches
		// its search from onLoadStart.
		shadowOf(context.getPackageManager()).removePackage(context.getPackageName());
		Done itemsEnd = new Done();
		Done groupsEnd = new Done();
		AppLoader.load(context, new Done(() -> ItemSearchTask.start(new AppListAdapter(context), null, itemsEnd).launch()))
				.startLoading();
		GroupedAppLoader.load(context, new Done(() -> GroupSearchTask.start(new GroupedAppListAdapter(context), null, groupsEnd).launch()))
				.startLoading();
		TestApps.waitFor(() -> itemsEnd.ended && groupsEnd.ended);
		assertFalse(itemsEnd.found);
		assertFalse(groupsEnd.found);
		// Both searches end with found false, and both loaders count as loaded.
		assertTrue(AppLoader.isLoaded() && GroupedAppLoader.isLoaded());
	}

	/** A search replaced while it waits for the load ends and frees its thread. */
	@Test
	public void replacedSearchStopsWaiting() throws Exception {
		// Sets the static "running" flag so both searches wait as though a load were under way.
		ActivityListsTest.set(AppLoader.class, "running", true);
		ActivityListsTest.set(GroupedAppLoader.class, "running", true);
		ItemSearchTask items = ItemSearchTask.start(new AppListAdapter(context), null, new Done());
		GroupSearchTask groups = GroupSearchTask.start(new GroupedAppListAdapter(context), null, new Done());
		items.launch();
		groups.launch();
		Thread.sleep(300);
		// Starting a new search with "x" replaces the waiting ones, which must then reach
		// FINISHED.
		ItemSearchTask.start(new AppListAdapter(context), "x", new Done());
		GroupSearchTask.start(new GroupedAppListAdapter(context), "x", new Done());
		TestApps.waitFor(() -> items.getStatus() == AsyncTask.Status.FINISHED
				&& groups.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Runs one item search to its end and returns its activity labels sorted, so results compare
	 * without regard to order.
	 */
	private List<String> search(String query) {
		AppListAdapter adapter = new AppListAdapter(context);
		Done done = new Done();
		ItemSearchTask.start(adapter, query, done).launch();
		TestApps.waitFor(() -> done.ended);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((ActivityItem) adapter.getItem(i)).getActivityLabel());
		}
		Collections.sort(titles);
		return titles;
	}

	/**
	 * With a null title the class name becomes the package plus ".nullActivity", as for the group
	 * header items.
	 */
	private static ActivityItem item(String label, String pkg, String title) {
		ActivityItem item = new ActivityItem();
		item.setLabel(label);
		item.setActivityLabel(title);
		item.setPackageName(pkg);
		item.setClassName(pkg + "." + title + "Activity");
		return item;
	}

	/** Records how a search ended; as a loader's callback it starts the search. */
	private static final class Done implements LoadCallback {
		final Runnable onStart;
		/**
		 * Volatile because the callbacks are written from the tasks' threads and read by the
		 * polling test thread.
		 */
		volatile boolean ended;
		volatile boolean found;

		Done() {
			this(null);
		}

		Done(Runnable onStart) {
			this.onStart = onStart;
		}

		@Override
		public void onLoadStart() {
			if (onStart != null) {
				onStart.run();
			}
		}

		@Override
		public void onLoadError(Throwable error) {
			// An error sets ended but leaves found false.
			ended = true;
		}

		@Override
		public void onLoadComplete(boolean found) {
			this.found = found;
			ended = true;
		}
	}
}
