/*
 * Prints a walkthrough of CreateActivity's lists to standard output and saves a screenshot. It
 * registers two apps with two activities each, starts the activity and prints every pager tab
 * title. It then waits until both lists are filled and prints the grouped list's apps with their
 * activities and every flat-list row. Finally it lays out the window at 480 by 800 pixels and
 * writes it as a PNG. Native graphics mode makes the canvas draw real pixels.
 */
package com.dranetec.android.quickshortcut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dranetec.android.quickshortcut.app.CreateActivity;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Start example (README): registers a few installed apps, starts App and CreateActivity, prints the tab
 * titles and the rows of the two activity lists, and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// A null apk means the app has no test apk; its icon is only the given framework drawable
		// id.
		TestApps.install("com.example.mail", "Mail", android.R.drawable.ic_dialog_email, null,
				"InboxActivity=Inbox", "ComposeActivity=Compose");
		TestApps.install("com.example.camera", "Camera", android.R.drawable.ic_menu_camera, null,
				"CameraActivity=Camera", "GalleryActivity=Gallery");
		final CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();

		android.support.v4.view.PagerAdapter pager = ((android.support.v4.view.ViewPager) activity
				.findViewById(R.id.pager)).getAdapter();
		for (int i = 0; i < pager.getCount(); i++) {
			System.out.println("Tab " + i + ": " + pager.getPageTitle(i));
		}
		// Tab 0 holds an ExpandableListView and tab 1 a ListView; list() finds each by its
		// fragment's class name.
		final ExpandableListView grouped = (ExpandableListView) list(activity, 0);
		final ListView flat = (ListView) list(activity, 1);
		// the app itself is installed too: 8 activities, 3 apps in all
		TestApps.waitFor(() -> grouped.getExpandableListAdapter() != null
				&& grouped.getExpandableListAdapter().getGroupCount() == 3
				&& flat.getAdapter() != null && flat.getAdapter().getCount() == 12);

		// Groups and children are both ActivityItem objects: a group gives the app label and
		// package, a child the activity label and component.
		ExpandableListAdapter groups = grouped.getExpandableListAdapter();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			ActivityItem app = (ActivityItem) groups.getGroup(g);
			System.out.println("Group: " + app.getLabel() + " (" + app.getPackageName() + ")");
			for (int c = 0; c < groups.getChildrenCount(g); c++) {
				ActivityItem item = (ActivityItem) groups.getChild(g, c);
				System.out.println("    " + item.getActivityLabel() + "  " + item.getComponentString());
			}
		}
		ListAdapter items = flat.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			ActivityItem item = (ActivityItem) items.getItem(i);
			System.out.println("Activity: " + item.getLabel() + " / " + item.getActivityLabel() + "  " + item.getComponentString());
		}

		View root = activity.getWindow().getDecorView();
		// The window is never drawn on a real screen, so it is measured and laid out by hand;
		// EXACTLY specs make the view exactly fill the 480 by 800 bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory is missing; try-with-resources closes
		// the stream even when compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/** The list view of the fragment on the given tab. */
	public static View list(CreateActivity activity, int tab) {
		// Fragments that are null or have no view yet are skipped; an AssertionError follows when
		// no match exists.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null
					&& f.getClass().getSimpleName().equals(tab == 0 ? "GroupedActivitiesFragment" : "GeneralActivitiesFragment")) {
				return f.getView().findViewById(R.id.ApplicationsListView);
			}
		}
		throw new AssertionError("no fragment for tab " + tab);
	}
}
