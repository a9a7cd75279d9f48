/*
 * Screen offering four choices about rating the app. Each button gets its own listener class
 * holding this activity, and sendFeedbackEmail builds the feedback mail for a listener to call.
 */
package com.dranetec.android.quickshortcut.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.IntentHelper;

public class RateActivity extends Activity {

    @Override
    public void finish() {
        // Whichever listener closes the screen, it leaves with the fade animations instead of the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate);

        findViewById(R.id.button_rate_this_app).setOnClickListener(
                new RateNowClickListener(RateActivity.this));
        findViewById(R.id.button_report).setOnClickListener(
                new RateSendFeedbackClickListener(RateActivity.this));
        findViewById(R.id.button_remind_me_later).setOnClickListener(
                new CloseClickListener(RateActivity.this));
        findViewById(R.id.button_no_thanks).setOnClickListener(
                new RateNoThanksClickListener(RateActivity.this));
    }

    /**
     * Send feedback email.
     */
    final void sendFeedbackEmail() {
        final String msg = getString(R.string.msg_your_question_here);
        final String deviceInfo = IntentHelper.buildDeviceInfo(this);
        // ACTION_SENDTO with the feedback mail Uri addresses the message to mail apps.
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(IntentHelper.feedbackMailUri());
        // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The body puts the placeholder question first, then three line breaks, then the device
        // info, so the user writes above the appended details.
        intent.putExtra(Intent.EXTRA_TEXT, msg + "\n\n\n" + deviceInfo);
        startActivity(intent);
    }
}
