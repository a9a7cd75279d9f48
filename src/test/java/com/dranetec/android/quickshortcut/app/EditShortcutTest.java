/*
 * Tests EditShortcutActivity against a fake Mail package with an Inbox and a Compose activity. The
 * editor is opened either directly with an ActivityItem extra or through
 * CreateActivity.onItemSelected, whose started intent lets the editor's result be handed back to
 * CreateActivity. The tests drive the name dialog, the favorite toggle, the try, app info, share
 * and store buttons, OK and the discard confirmation. They check toasts and started intents, and
 * they read the favorites and histories tables straight from the database.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.logic.FavoriteSaver;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditShortcutTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Installs Mail with two activities and registers only the first, Inbox, for MAIN/LAUNCHER.
	 * That registration is why Inbox later launches as MAIN/LAUNCHER while Compose launches as
	 * VIEW.
	 */
	@Before
	public void installApps() throws Exception {
		PackageInfo mail = TestApps.install("com.example.mail", "Mail", android.R.drawable.ic_dialog_email, null,
				"InboxActivity=Inbox", "ComposeActivity=Compose");
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = mail.activities[0];
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	@After
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	/** Job 9: the editor shows the item, renames through the dialog and toggles the favorite. */
	@Test
	public void showRenameAndFavorite() {
		// Saves Compose as a favorite first, so the editor opens in the favorite state.
		new FavoriteSaver(context).saveFavorites(Arrays.asList(item("Compose")));
		ActivityController<EditShortcutActivity> controller = Robolectric.buildActivity(EditShortcutActivity.class,
				new Intent(context, EditShortcutActivity.class).putExtra("shortcutItem", item("Compose"))).setup();
		EditShortcutActivity editor = controller.get();
		TextView name = (TextView) editor.findViewById(R.id.shortcut_name);
		// The name field shows the item's label, "Mail", not its activity label.
		assertEquals("Mail", name.getText().toString());
		// The icon is drawn as the button's left compound drawable.
		assertNotNull(((Button) editor.findViewById(R.id.shortcut_icon)).getCompoundDrawables()[0]);

		rename(editor, "Mail", "Write mail");
		assertEquals("Write mail", name.getText().toString());
		// a rotation keeps the edited name
		editor = controller.recreate().get();
		name = (TextView) editor.findViewById(R.id.shortcut_name);
		assertEquals("Write mail", name.getText().toString());
		// Confirming an empty name leaves the previous name in place.
		rename(editor, "Write mail", "");
		assertEquals("Write mail", name.getText().toString());

		ImageButton favorite = (ImageButton) editor.findViewById(R.id.favorite);
		// Stores the resource id of the favorite image so the un-favorited image can be told apart
		// from it.
		int shownAsFavorite = image(favorite);
		favorite.performClick();
		assertEquals(editor.getString(R.string.msg_favorites_removed), ShadowToast.getTextOfLatestToast());
		// Removing the favorite deletes its row from the favorites table.
		assertEquals(0, favorites().size());
		assertNotEquals(shownAsFavorite, image(favorite));
		// A long click toasts the action the next click would take.
		favorite.performLongClick();
		assertEquals(editor.getString(R.string.label_menu_add_favorite), ShadowToast.getTextOfLatestToast());
		favorite.performClick();
		assertEquals(editor.getString(R.string.msg_favorites_added), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("com.example.mail.ComposeActivity"), favorites());
		assertEquals(shownAsFavorite, image(favorite));
		favorite.performLongClick();
		assertEquals(editor.getString(R.string.label_menu_remove_favorite), ShadowToast.getTextOfLatestToast());
	}

	/** Job 9: try launches the main activity as MAIN/LAUNCHER and others as VIEW; app info, share and store intents; launch failure toast. */
	@Test
	public void tryAndOtherIntents() {
		// Inbox is the launcher entry registered in installApps, so its launch intent is MAIN with
		// the LAUNCHER category.
		EditShortcutActivity main = editor(item("Inbox"));
		main.findViewById(R.id.button_try).performClick();
		Intent launch = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("com.example.mail.InboxActivity", launch.getComponent().getClassName());

		EditShortcutActivity editor = editor(item("Compose"));
		editor.findViewById(R.id.button_try).performClick();
		launch = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, launch.getAction());
		assertEquals("com.example.mail.ComposeActivity", launch.getComponent().getClassName());

		editor.findViewById(R.id.button_app_info).performClick();
		Intent info = shadowOf(editor).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
		assertEquals("package:com.example.mail", info.getDataString());
		editor.findViewById(R.id.button_share_app_info).performClick();
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.example.mail/com.example.mail.ComposeActivity"));
		editor.findViewById(R.id.button_view_on_play_store).performClick();
		assertEquals("market://details?id=com.example.mail", shadowOf(editor).getNextStartedActivity().getDataString());

		// After the package is removed, checkActivities(true) makes unresolvable startActivity
		// calls throw. The editor then starts nothing and shows the launch-error toast.
		shadowOf(context.getPackageManager()).removePackage("com.example.mail");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		editor.findViewById(R.id.button_try).performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(editor.getString(R.string.msg_error_activity_could_not_launch), ShadowToast.getTextOfLatestToast());
	}

	/** Job 9: OK records a trimmed history and installs the shortcut, or returns it to a launcher; an empty name stays. */
	@Test
	public void okPaths() throws Exception {
		// Limits the history to one entry, so the second OK leaves only Compose in the histories
		// table.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("max_histories", "1").commit();
		CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
		ActivityItem nameless = item("Inbox");
		nameless.setLabel("");
		EditShortcutActivity editor = editor(create, nameless);
		// With an empty label, OK only toasts; the editor stays open and no history row is
		// written.
		editor.findViewById(R.id.button_ok).performClick();
		assertEquals(editor.getString(R.string.msg_error_shortcut_name_is_required), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals(0, histories().size());

		// A plain CreateActivity installs the shortcut by broadcast, then starts RateActivity and
		// finishes.
		Intent install = ok(create, item("Inbox"));
		assertEquals(install, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Mail", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals("com.example.mail.InboxActivity", launch.getComponent().getClassName());
		assertEquals(RateActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		assertTrue(create.isFinishing());
		assertEquals(Arrays.asList("com.example.mail.InboxActivity"), histories());

		// Leaves more than a second between the two OKs, so their created_at values differ.
		Thread.sleep(1100);
		// Started with ACTION_CREATE_SHORTCUT, CreateActivity returns the shortcut as its result
		// instead of broadcasting. That is why the broadcast count stays at 1.
		CreateActivity launcher = Robolectric.buildActivity(CreateActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		Intent result = ok(launcher, item("Compose"));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
		assertEquals(result, shadowOf(launcher).getResultIntent());
		assertEquals("com.example.mail.ComposeActivity",
				((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(editor.getString(R.string.msg_created_shortcut), ShadowToast.getTextOfLatestToast());
		// The second history row replaced the first because of the limit of one.
		assertEquals(Arrays.asList("com.example.mail.ComposeActivity"), histories());
	}

	/** Job 9: cancel closes at once when nothing changed; after a rename cancel and back ask first, and OK closes. */
	@Test
	public void discardPaths() {
		EditShortcutActivity editor = editor(item("Compose"));
		// With nothing changed, cancel finishes at once without a dialog.
		editor.findViewById(R.id.button_cancel).performClick();
		assertTrue(editor.isFinishing());

		editor = editor(item("Compose"));
		rename(editor, "Mail", "Write mail");
		editor.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button keeps the editor open and the edit in place.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.msg_confirm_discard_changes),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Confirming the discard finishes the editor.
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}

	/**
	 * Builds an item labelled "Mail" whose class name is com.example.mail.<activity>Activity. For
	 * example, "Inbox" gives com.example.mail.InboxActivity, which matches an installed activity.
	 */
	private static ActivityItem item(String activity) {
		ActivityItem item = new ActivityItem();
		item.setLabel("Mail");
		item.setActivityLabel(activity);
		item.setPackageName("com.example.mail");
		item.setClassName("com.example.mail." + activity + "Activity");
		item.setIconResource(android.R.drawable.ic_dialog_email);
		return item;
	}

	/**
	 * Opens the editor directly, with no caller waiting for its result.
	 */
	private EditShortcutActivity editor(ActivityItem item) {
		Intent intent = new Intent(context, EditShortcutActivity.class).putExtra("shortcutItem", item);
		return Robolectric.buildActivity(EditShortcutActivity.class, intent).setup().get();
	}

	/**
	 * Goes through CreateActivity, so the editor is built from the exact intent CreateActivity
	 * started, and its result can be routed back by ok().
	 */
	private static EditShortcutActivity editor(CreateActivity create, ActivityItem item) {
		create.onItemSelected(item);
		Intent intent = shadowOf(create).getNextStartedActivity();
		return Robolectric.buildActivity(EditShortcutActivity.class, intent).setup().get();
	}

	/**
	 * Clicks OK and forwards the editor's result code and intent to CreateActivity. It returns
	 * CreateActivity's result intent in launcher mode; otherwise it returns the latest broadcast,
	 * which is the install intent.
	 */
	private static Intent ok(CreateActivity create, ActivityItem item) {
		EditShortcutActivity editor = editor(create, item);
		editor.findViewById(R.id.button_ok).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(create).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return shadowOf(create).getResultIntent() != null ? shadowOf(create).getResultIntent()
				: broadcasts.get(broadcasts.size() - 1);
	}

	/**
	 * Opens the name dialog, checks that it is prefilled with the shown name, types the new one
	 * and confirms with the positive button.
	 */
	private static void rename(EditShortcutActivity editor, String shown, String name) {
		editor.findViewById(R.id.button_shortcut_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name);
		assertEquals(shown, field.getText().toString());
		field.setText(name);
		button(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Idles the main looper after the click so the dialog's handlers have run.
	 */
	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Identifies the shown image by the drawable resource it was created from.
	 */
	private static int image(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private List<String> favorites() {
		return classes("favorites");
	}

	private List<String> histories() {
		return classes("histories");
	}

	/**
	 * Returns the class_name column in created_at order, or an empty list for an empty table. The
	 * database and cursor are closed by try-with-resources.
	 */
	private List<String> classes(String table) {
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
				Cursor c = db.rawQuery("SELECT class_name FROM " + table + " ORDER BY created_at", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
		}
		return rows;
	}
}
