/*
 * Clicks each of RateActivity's four buttons and checks the intent it starts and the "reviewed"
 * preference it leaves, then feeds CreateActivity repeated shortcut results to see when it opens
 * RateActivity. The click helper builds a fresh, set-up activity for every button and requires it
 * to finish. The prefs field reads the same default preferences the activities write, so their
 * commits are visible here.
 */
package com.dranetec.android.quickshortcut.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.IntentHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

	/**
	 * Default preferences of the Robolectric application, which the activities built in this test
	 * also use.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		// Clears nineoldandroids animations after each test, so any animation left running by one
		// test is gone before the next.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	/** Job 13: rate now, feedback mail, later and no thanks. */
	@Test
	public void rateButtons() {
		RateActivity rate = click(R.id.button_rate_this_app);
		assertTrue(prefs.getBoolean("reviewed", false));
		Intent store = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dranetec.android.quickshortcut", store.getDataString());

		// Resets "reviewed" to absent; without this the true left by rate now would hide whether
		// the feedback and later buttons set it.
		prefs.edit().clear().commit();
		rate = click(R.id.button_report);
		Intent mail = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body must open with the question prompt, close with the device info
		// IntentHelper builds, and carry a "MODEL: " line.
		assertTrue(text, text.startsWith(rate.getString(R.string.msg_your_question_here))
				&& text.endsWith(IntentHelper.buildDeviceInfo(rate)) && text.contains("MODEL: "));

		rate = click(R.id.button_remind_me_later);
		assertNull(shadowOf(rate).getNextStartedActivity());
		// Still false after both feedback and later, so neither of those buttons marks the app
		// reviewed.
		assertFalse(prefs.getBoolean("reviewed", false));

		rate = click(R.id.button_no_thanks);
		assertNull(shadowOf(rate).getNextStartedActivity());
		assertTrue(prefs.getBoolean("reviewed", false));
	}

	/** Job 13: a created shortcut opens the prompt the 1st and every 5th time, and never once reviewed. */
	@Test
	public void promptAfterFirstAndEveryFifthShortcut() {
		CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
		ActivityItem item = new ActivityItem();
		item.setLabel("Quick Shortcut");
		item.setPackageName(create.getPackageName());
		item.setClassName(CreateActivity.class.getName());
		// The item travels under the "shortcutItem" extra, the same key the editor intents use.
		Intent result = new Intent().putExtra("shortcutItem", item);
		StringBuilder prompted = new StringBuilder();
		// Each pass delivers one RESULT_OK shortcut result with request code 256 and records n if
		// RateActivity was started; of 1 to 11 only 1, 5 and 10 prompt.
		for (int n = 1; n <= 11; n++) {
			create.onActivityResult(256, Activity.RESULT_OK, result);
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own result started.
			Intent next = shadowOf(create).getNextStartedActivity();
			if (next != null && RateActivity.class.getName().equals(next.getComponent().getClassName())) {
				prompted.append(n).append(' ');
			}
		}
		assertEquals("1 5 10 ", prompted.toString());

		IntentHelper.markReviewed(create);
		// Results 12 to 15 start nothing, not even 15, a multiple of five, because the app is now
		// marked reviewed.
		for (int n = 12; n <= 15; n++) {
			create.onActivityResult(256, Activity.RESULT_OK, result);
			assertNull(shadowOf(create).getNextStartedActivity());
		}
		// The count stays at the eleven results given before markReviewed; the four after it do
		// not raise it.
		assertEquals(11, prefs.getInt("creation_count", 0));
	}

	/**
	 * Builds and sets up a RateActivity, clicks the given button and asserts the activity
	 * finishes, returning it so the caller can read the intent it started.
	 */
	private static RateActivity click(int button) {
		RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
		rate.findViewById(button).performClick();
		assertTrue(rate.isFinishing());
		return rate;
	}
}
