package com.dranetec.android.quickshortcut.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.ActivityTransitions;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.TraceLog;
import com.dranetec.android.quickshortcut.util.VersionUtil;

public class AboutActivity extends SherlockActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceLog.logStarted();
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_about);

        ActivityTransitions.slideForward(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

        setContentView(R.layout.activity_about);

        // Display the launcher icon.
        Drawable icon = BitmapUtils.loadIcon(getApplicationContext(), getApplicationContext(), R.drawable.ic_launcher);
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        imageView.setImageDrawable(icon);

        // Display version name.
        String versionName = VersionUtil.getVersionName(this);
        TextView textView = (TextView)findViewById(R.id.version_name);
        textView.setText(versionName);

        // Display copyright text.
        textView = (TextView)findViewById(R.id.copyright);
        textView.setText(Html.fromHtml(getString(R.string.label_copyright)));

        // Rate the app button.
        findViewById(R.id.button_rate_this_app).setOnClickListener(new RateAppClickListener(this));
        findViewById(R.id.button_report).setOnClickListener(new ReportClickListener(this));
        findViewById(R.id.button_view_profile_on_google_plus).setOnClickListener(new AboutGooglePlusClickListener(this));
        findViewById(R.id.button_view_profile_on_twitter).setOnClickListener(new TwitterClickListener(this));
    }

    /**
     * Opens an e-mail composer for feedback.
     */
    final void sendFeedbackEmail() {
        String body = getString(R.string.msg_your_question_here);

        String deviceInfo = IntentHelper.buildDeviceInfo(this);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with the feedback mail URI limits the chooser to mail apps.
        intent.setData(IntentHelper.feedbackMailUri());
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // Three line breaks leave room for the user's text between the placeholder and the
        // appended device details.
        intent.putExtra(Intent.EXTRA_TEXT, body + "\n\n\n" + deviceInfo);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceLog.logStarted();
        // android.R.id.home is the Up button enabled in onCreate. Returning false for other items
        // leaves them to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Every close path, including Up, goes through finish, so the back transition always
        // runs after the base finish.
        super.finish();
        ActivityTransitions.slideBackward(this);
    }
}
