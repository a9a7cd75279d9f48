/*
 * Tests icon selection for a shortcut and the icon-pack screens. EditShortcutActivity offers a
 * picture, which goes through pick and crop, or an icon pack, which goes through
 * SelectThemeActivity and SelectIconActivity. Each route ends with a bitmap set on the fragment's
 * item and shown on the icon button. installTheme() registers fake theme packages under launcher
 * theme intents. The tests wait with TestApps.waitFor for the asynchronous theme and icon loading,
 * then check labels, previews, icon counts and store intents. IconPackLoader is also checked
 * directly for where it reads a pack's icons.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.entity.SortableItem;
import com.dranetec.android.quickshortcut.entity.Theme;
import com.dranetec.android.quickshortcut.logic.IconPackLoader;
import com.dranetec.android.quickshortcut.util.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics give bitmaps real pixels, which the getPixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPackTest {

	/**
	 * App.iconMap and App.theme are static, so they are reset to keep one test's state out of the
	 * next.
	 */
	@Before
	public void reset() {
		App.iconMap = null;
		App.theme = null;
	}

	/** Job 10: icon-type dialog; picture → pick → crop → scaled icon; icon pack → SelectThemeActivity → icon. */
	@Test
	public void changeIcon() {
		TestApps.install("com.example.mail", "Mail", android.R.drawable.ic_dialog_email, null, "Inbox=Inbox");
		ActivityItem item = new ActivityItem();
		item.setLabel("Mail");
		item.setPackageName("com.example.mail");
		item.setClassName("com.example.mail.Inbox");
		item.setIconResource(android.R.drawable.ic_dialog_email);
		EditShortcutActivity activity = Robolectric.buildActivity(EditShortcutActivity.class,
				new Intent().putExtra("shortcutItem", item)).setup().get();
		EditShortcutFragment fragment = (EditShortcutFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("edit_shortcut");
		// The icon size s that the crop request and the scaling checks are measured against.
		int size = BitmapUtils.getIconSize(activity);

		activity.findViewById(R.id.shortcut_icon).performClick();
		ListView rows = dialogRows();
		// The icon-type dialog has exactly two rows.
		assertEquals(2, rows.getCount());
		assertEquals("Picture", rows.getItemAtPosition(0).toString());
		assertEquals("Icon pack", rows.getItemAtPosition(1).toString());
		assertEquals("Cancel", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(rows, 0);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
		Uri picture = Uri.parse("content://com.example.gallery/7");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		// The crop is asked to output the icon size as its width.
		assertEquals(size, crop.getIntExtra("outputX", 0));
		// A 4s×2s crop result is scaled to fit s while keeping its aspect ratio, giving s×s/2. For
		// example, with s=48, 192×96 becomes 48×24.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(size * 4, size * 2, Color.BLUE)));
		assertIcon(activity, fragment, size, size / 2, Color.BLUE);

		activity.findViewById(R.id.shortcut_icon).performClick();
		click(dialogRows(), 1);
		Intent select = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectThemeActivity.class.getName(), select.getComponent().getClassName());
		// An icon-pack bitmap of s/2×s already fits, so it is expected unchanged.
		shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("icon", bitmap(size / 2, size, Color.GREEN)));
		assertIcon(activity, fragment, size / 2, size, Color.GREEN);
	}

	/** Job 11: no packs → not found and launcher search buttons; refresh finds packs with label, preview, count; "more" → launcher dialog → store search. */
	@Test
	public void selectTheme() {
		SelectThemeActivity activity = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
		// Themes load asynchronously, and items stays null until loading is done.
		TestApps.waitFor(() -> activity.items != null);
		assertTrue(TestApps.visible(activity, R.id.not_found));
		assertEquals("No icon packs found.", text(activity.findViewById(R.id.not_found), R.id.text_not_found));
		activity.findViewById(R.id.button_search_theme_atom).performClick();
		assertEquals("market://search?q=Atom Theme", shadowOf(activity).getNextStartedActivity().getDataString());

		installTheme("com.test.pack", "Pack", "pack", new Intent("org.adw.launcher.THEMES"));
		installTheme("com.test.go", "Go", "go", new Intent("com.gau.go.launcherex.theme"));
		shadowOf(activity).clickMenuItem(R.id.refresh);
		GridView grid = (GridView) activity.findViewById(R.id.grid_themes);
		// The grid holds the two themes plus one extra cell. Go has 0 icons and Pack has 6, and
		// both previews must be loaded before the checks.
		TestApps.waitFor(() -> activity.items.size() == 2 && grid.getChildCount() == 3
				&& "0".equals(text(grid.getChildAt(0), R.id.theme_icon_count))
				&& "6".equals(text(grid.getChildAt(1), R.id.theme_icon_count))
				&& thumb(grid.getChildAt(0)) != null && thumb(grid.getChildAt(1)) != null);
		assertTrue(grid.isShown());
		// Labels come from the theme packages' resources ("Go Name", not the installed "Go") and
		// are sorted by label.
		assertEquals("Go Name", text(grid.getChildAt(0), R.id.theme_name));
		assertEquals("Pack Title", text(grid.getChildAt(1), R.id.theme_name));
		assertEquals(Color.GREEN, thumb(grid.getChildAt(0)).getPixel(0, 0));

		// The extra cell at position 2 opens the launcher list; its row 1 searches the store for
		// Nova themes.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		ListView launchers = dialogRows();
		assertEquals(7, launchers.getCount());
		click(launchers, 1);
		assertEquals("market://search?q=Nova Theme", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Job 12: a pack's icons in a grid; store page, check update, report mail; a tap returns the bitmap through SelectThemeActivity; an empty pack shows "no icons". */
	@Test
	public void selectIcon() {
		installTheme("com.test.pack", "Pack", "pack", new Intent("org.adw.launcher.THEMES"));
		installTheme("com.test.go", "Go", "go", new Intent("com.gau.go.launcherex.theme"));
		SelectThemeActivity themes = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
		GridView grid = (GridView) themes.findViewById(R.id.grid_themes);
		TestApps.waitFor(() -> grid.getChildCount() == 3 && "6".equals(text(grid.getChildAt(1), R.id.theme_icon_count)));
		// Position 1 is Pack, the theme with six icons; the click starts SelectIconActivity.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(themes).getNextStartedActivity();

		SelectIconActivity icons = Robolectric.buildActivity(SelectIconActivity.class, open).setup().get();
		GridView iconGrid = (GridView) icons.findViewById(R.id.grid_icons);
		TestApps.waitFor(() -> iconGrid.getAdapter() != null);
		assertEquals(6, iconGrid.getAdapter().getCount());
		assertEquals("Pack Title", text(icons.getWindow().getDecorView(), R.id.theme_name));
		shadowOf(icons).clickMenuItem(R.id.view_on_google_play);
		assertEquals("market://details?id=com.test.pack", shadowOf(icons).getNextStartedActivity().getDataString());
		icons.findViewById(R.id.button_check_on_google_play).performClick();
		assertEquals("market://details?id=com.dranetec.android.quickshortcut",
				shadowOf(icons).getNextStartedActivity().getDataString());
		icons.findViewById(R.id.button_report).performClick();
		Intent mail = shadowOf(icons).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(
				"Pack Title\nhttps://play.google.com/store/apps/details?id=com.test.pack"));

		// Tapping an icon finishes with RESULT_OK and the icon's bitmap under "icon".
		iconGrid.performItemClick(iconGrid.getAdapter().getView(0, null, iconGrid), 0, 0);
		assertTrue(icons.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
		Intent result = shadowOf(icons).getResultIntent();
		assertEquals(Color.RED, ((Bitmap) result.getParcelableExtra("icon")).getPixel(0, 0));
		// SelectThemeActivity passes the same result intent back and finishes.
		shadowOf(themes).receiveResult(open, Activity.RESULT_OK, result);
		assertTrue(themes.isFinishing());
		assertSame(result, shadowOf(themes).getResultIntent());
		assertNull(App.theme);

		// Item 0 is Go, which has no icons, so the "not found" view is expected.
		SelectIconActivity empty = Robolectric.buildActivity(SelectIconActivity.class,
				new Intent().putExtra("theme", themes.items.get(0))).setup().get();
		TestApps.waitFor(() -> TestApps.visible(empty, R.id.not_found));
		assertEquals("No icons found in this icon pack.", text(empty.findViewById(R.id.not_found), R.id.text_not_found));
	}

	/** IconPackLoader: icon_pack, theme_iconpack, assets drawable.xml and appfilter.xml, res/xml appfilter and appmap; unknown names and packages. */
	@Test
	public void iconPackSources() throws Exception {
		// The "pack" and "go" resource sets give the two packages their icon-pack contents.
		TestApps.install("com.test.pack", "Pack", android.R.drawable.sym_def_app_icon, "pack", "Main=Pack");
		TestApps.install("com.test.go", "Go", android.R.drawable.sym_def_app_icon, "go", "Main=Go");
		Context context = RuntimeEnvironment.getApplication();
		IconPackLoader loader = new IconPackLoader(context);
		Resources res = context.createPackageContext("com.test.pack", 0).getResources();
		List<String> names = new ArrayList<String>();
		for (SortableItem item : loader.loadIcons("com.test.pack")) {
			assertEquals("com.test.pack", item.getPackageName());
			names.add(res.getResourceEntryName(item.getIconResource()));
		}
		// Icons come back in the order of the sources listed above, each tagged with the pack's
		// package name.
		assertEquals(Arrays.asList("i_pack", "i_theme", "i_drawable", "i_filter", "i_xml", "i_map"), names);
		// Both the pack with no icons and a package that is not installed give an empty list, not
		// an error.
		assertTrue(loader.loadIcons("com.test.go").isEmpty());
		assertTrue(loader.loadIcons("com.test.absent").isEmpty());
	}

	/** ThemeLoadTask: one theme per package across the launcher intents, encrypted GO themes left out, label and preview sources in order, sorted by label. */
	@Test
	public void themeLabelsAndPreviews() throws Exception {
		// Pack is registered under two launcher intents yet appears once in the result.
		installTheme("com.test.pack", "Pack", "pack", new Intent("org.adw.launcher.THEMES"),
				new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME"));
		installTheme("com.test.go", "Go", "go", new Intent("com.gtp.nextlauncher.theme"));
		// Locked is installed but missing from the expected list, so it is left out.
		installTheme("com.test.locked", "Locked", "locked", new Intent("com.dlto.atom.launcher.THEME"));
		// The newline in this label is removed, so it sorts as "PlainTheme".
		installTheme("com.test.plain", "Plain\nTheme", "plain",
				new Intent(Intent.ACTION_MAIN).addCategory("com.teslacoilsw.launcher.THEME"));
		SelectThemeActivity activity = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
		TestApps.waitFor(() -> activity.items != null);
		List<String> found = new ArrayList<String>();
		for (Theme theme : activity.items) {
			Resources res = activity.createPackageContext(theme.getPackageName(), 0).getResources();
			found.add(theme.getLabel() + " " + res.getResourceEntryName(theme.getPreviewResource()));
		}
		// Each entry pairs a theme's label with its preview's resource name, in label order.
		assertEquals(Arrays.asList("Go Name go_prev", "Pack Title i_map", "PlainTheme d_wall"), found);
	}

	/**
	 * Installs the package and registers its first activity for each given intent, so queries for
	 * those intents resolve to it.
	 */
	private static void installTheme(String pkg, String label, String apk, Intent... intents) {
		PackageInfo pi = TestApps.install(pkg, label, android.R.drawable.sym_def_app_icon, apk, "Main=" + label);
		for (Intent intent : intents) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = pi.activities[0];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, ri);
		}
	}

	/**
	 * Idles first so the dialog is showing before its list is searched.
	 */
	private static ListView dialogRows() {
		shadowOf(Looper.getMainLooper()).idle();
		return TestApps.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void click(ListView rows, int position) {
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null while the cell shows no bitmap yet, which the waitFor conditions depend on.
	 */
	private static Bitmap thumb(View cell) {
		Drawable d = ((ImageView) cell.findViewById(R.id.thumb)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static Bitmap bitmap(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Checks the item's icon size and corner colour, and that the icon button shows that same
	 * bitmap instance.
	 */
	private static void assertIcon(Activity activity, EditShortcutFragment fragment, int width, int height, int color) {
		Bitmap icon = fragment.item.getIcon();
		assertEquals(width + "x" + height, icon.getWidth() + "x" + icon.getHeight());
		assertEquals(color, icon.getPixel(0, 0));
		Drawable shown = ((Button) activity.findViewById(R.id.shortcut_icon)).getCompoundDrawables()[0];
		assertSame(icon, ((BitmapDrawable) shown).getBitmap());
	}
}
