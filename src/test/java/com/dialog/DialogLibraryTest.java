/*
 * Exercises the dialog builders under Robolectric. Each test builds an alert dialog in one of two
 * ways: as a fragment shown through the plain host activity's fragment manager with an optional
 * target fragment, or directly through createDialog on an activity that provides everything
 * itself. The test then clicks its buttons or list and checks the outcome. Callbacks from both the
 * target and the provider activity append "who what code extra" strings to the shared static calls
 * list. Each test compares that list, joined, against the exact expected sequence of callbacks.
 */
package com.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogLibraryTest {
	/**
	 * Static so that the static nested Target and ProviderHost can reach it through record; it
	 * outlives a test, which is why setUp clears it first.
	 */
	static final List<String> calls = new ArrayList<String>();
	private FragmentActivity host;
	private ProviderHost providerHost;
	private Target target;

	@Before
	public void setUp() {
		calls.clear();
		// setup() drives the activity through create, start and resume, so its fragment manager
		// accepts commits and later dialogs have a live context.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		providerHost = Robolectric.buildActivity(ProviderHost.class).setup().get();
		target = new Target();
		// Committing and executing synchronously attaches the target before any builder passes it
		// to setTarget.
		host.getSupportFragmentManager().beginTransaction().add(target, "target").commit();
		host.getSupportFragmentManager().executePendingTransactions();
	}

	/** Title and message from text or resource id; the default OK button only without a list or choices. */
	@Test
	public void textsAndDefaultButton() {
		AlertDialog d = show(new AlertDialogBuilder().setTitle("T").setMessage("M"), null);
		assertEquals("T", shadowOf(d).getTitle().toString());
		assertEquals("M", shadowOf(d).getMessage().toString());
		assertEquals("OK", d.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
		// No negative text was set here, so the negative button exists but is hidden.
		assertFalse(d.getButton(Dialog.BUTTON_NEGATIVE).isShown());

		d = show(new AlertDialogBuilder().setTitleResId(R.string.pref_language)
				.setMessageResId(R.string.msg_history_cleared).setNegativeButtonResId(android.R.string.cancel), null);
		assertEquals(host.getString(R.string.pref_language), shadowOf(d).getTitle().toString());
		assertEquals(host.getString(R.string.msg_history_cleared), shadowOf(d).getMessage().toString());
		assertEquals(host.getString(android.R.string.cancel), d.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());

		assertFalse(show(new AlertDialogBuilder().setSingleChoiceItem(0), target).getButton(Dialog.BUTTON_POSITIVE).isShown());
		assertFalse(show(new AlertDialogBuilder().setUseAdapter(true), target).getButton(Dialog.BUTTON_POSITIVE).isShown());
		assertTrue(show(new AlertDialogBuilder().setUseAdapter(true), null).getButton(Dialog.BUTTON_POSITIVE).isShown());
	}

	/** List and choice clicks reach the target fragment, or the activity for a dialog built for it, and close the dialog. */
	@Test
	public void listAndChoiceClicks() {
		// Target's createChoices returns three entries and setSingleChoiceItem(1) pre-checks the
		// middle one. Clicking position 2 then records "target choice 7 2" and closes the dialog.
		AlertDialog d = show(new AlertDialogBuilder().setSingleChoiceItem(1).setRequestCode(7), target);
		ListView list = TestApps.findList(d.getWindow().getDecorView());
		assertEquals(1, list.getCheckedItemPosition());
		list.performItemClick(null, 2, 2);
		assertFalse(d.isShowing());
		clickItem(show(new AlertDialogBuilder().setUseAdapter(true).setRequestCode(8), target), 1);
		// createDialog(providerHost) returns a plain Dialog with no fragment involved, so shown()
		// displays it directly and ProviderHost answers as both provider and callback.
		clickItem(shown(new AlertDialogBuilder().setSingleChoiceItem(0).setRequestCode(9).createDialog(providerHost)), 1);
		clickItem(shown(new AlertDialogBuilder().setUseAdapter(true).setRequestCode(10).createDialog(providerHost)), 0);
		// The order matches the four clicks above. The two dialogs built for ProviderHost report
		// as "host", with ProviderHost's two-entry choices and list.
		assertEquals("[target choice 7 2, target item 8 1, host choice 9 1, host item 10 0]", calls.toString());
	}

	/** The custom view reaches both button callbacks, of the target and of the activity alike. */
	@Test
	public void customViewToButtons() {
		// setUseView makes the dialog ask the ViewProvider for its content. The callback records
		// "own view" only when the view passed back is the very instance it created.
		AlertDialog d = show(new AlertDialogBuilder().setUseView(true).setNegativeButton("No").setRequestCode(3), target);
		d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		d = shown(new AlertDialogBuilder().setUseView(true).setRequestCode(4).createDialog(providerHost));
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling runs anything the button click posted to the main looper before calls is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[target negative 3 own view, host positive 4 own view]", calls.toString());
	}

	/** The cancelable flag reaches the dialog, touching outside included, by both builder paths. */
	@Test
	public void cancelable() {
		AlertDialog d = show(new AlertDialogBuilder().setCancelable(false), null);
		// Either flag being true fails the test, so both cancel paths must be off.
		assertFalse(shadowOf(d).isCancelable() || shadowOf(d).isCancelableOnTouchOutside());
		d = shown(new AlertDialogBuilder().setCancelable(false).createDialog(providerHost));
		assertFalse(shadowOf(d).isCancelable() || shadowOf(d).isCancelableOnTouchOutside());
	}

	/**
	 * Shows the built fragment under tag "dialog" and idles so the transaction commits and the
	 * dialog is created. It then returns the most recent dialog Robolectric saw; a null argument
	 * leaves the dialog without a target fragment.
	 */
	private AlertDialog show(DialogArgsBuilder builder, Fragment to) {
		((SimpleAlertDialog) builder.setTarget(to).build()).show(host.getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * No idling is needed because Dialog.show acts at once.
	 */
	private static AlertDialog shown(Dialog dialog) {
		dialog.show();
		return (AlertDialog) dialog;
	}

	private static void clickItem(AlertDialog d, int position) {
		// Passes the position as both position and row id with no row view.
		TestApps.findList(d.getWindow().getDecorView()).performItemClick(null, position, position);
	}

	/**
	 * extra goes through string concatenation, so an Integer prints its number and a null view
	 * prints "null".
	 */
	static void record(String who, String what, int code, Object extra) {
		calls.add(who + " " + what + " " + code + " " + extra);
	}

	/**
	 * Activity-side provider: it supplies two choices where Target supplies three, so the recorded
	 * indices reveal which side answered. view keeps the last created view for the identity check.
	 */
	public static class ProviderHost extends FragmentActivity
			implements ButtonClickCallback, AdapterProvider, ChoiceProvider, ViewProvider {
		View view;

		public void onPositiveClick(ArgsAlertDialog dialog, int code, View v) {
			record("host", "positive", code, v != null && v == view ? "own view" : v);
		}

		public void onNegativeClick(ArgsAlertDialog dialog, int code, View v) {
			record("host", "negative", code, v != null && v == view ? "own view" : v);
		}

		public ListAdapter createAdapter(ArgsAlertDialog dialog, int code) {
			return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {"x", "y"});
		}

		public void onItemClick(ArgsAlertDialog dialog, int code, int which) {
			record("host", "item", code, which);
		}

		public CharSequence[] createChoices(ArgsAlertDialog dialog, int code) {
			return new CharSequence[] {"a", "b"};
		}

		public void onChoiceClick(ArgsAlertDialog dialog, int code, int which) {
			record("host", "choice", code, which);
		}

		public View createView(ArgsAlertDialog dialog, int code) {
			return view = new EditText(this);
		}
	}

	/**
	 * Fragment-side counterpart of ProviderHost, recording under "target" and building its views
	 * with the hosting activity as context.
	 */
	public static class Target extends Fragment
			implements ButtonClickCallback, AdapterProvider, ChoiceProvider, ViewProvider {
		View view;

		public void onPositiveClick(ArgsAlertDialog dialog, int code, View v) {
			record("target", "positive", code, v != null && v == view ? "own view" : v);
		}

		public void onNegativeClick(ArgsAlertDialog dialog, int code, View v) {
			record("target", "negative", code, v != null && v == view ? "own view" : v);
		}

		public ListAdapter createAdapter(ArgsAlertDialog dialog, int code) {
			return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {"x", "y"});
		}

		public void onItemClick(ArgsAlertDialog dialog, int code, int which) {
			record("target", "item", code, which);
		}

		public CharSequence[] createChoices(ArgsAlertDialog dialog, int code) {
			return new CharSequence[] {"a", "b", "c"};
		}

		public void onChoiceClick(ArgsAlertDialog dialog, int code, int which) {
			record("target", "choice", code, which);
		}

		public View createView(ArgsAlertDialog dialog, int code) {
			return view = new EditText(getActivity());
		}
	}
}
