/*
 * Builds the license screen in code. onCreate applies the language, inflates a layout with an
 * empty LinearLayout and calls populateLicenses, which appends views in display order. It adds an
 * intro paragraph and a bullet list of nine software names. Then, for each name, it adds a
 * divider, a large bold title and the license text. Every text view is made by createBodyText,
 * which renders HTML, links web and mail addresses, applies the license text color, and gives a
 * full-width layout with equal top and bottom margins in dp. Up and other close paths go through
 * finish, which plays the backward slide.
 */
package com.dranetec.android.quickshortcut.app;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.ActivityTransitions;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.TraceLog;

public class LicenseActivity extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceLog.logStarted();
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_license);

        ActivityTransitions.slideForward(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.actionbar_logo));

        setContentView(R.layout.activity_license);
        populateLicenses();
    }

    private View createDividerView(LayoutInflater inflater) {
        // With a null root the layout_ attributes of the divider XML are not applied, so width and
        // height are set in code below.
        View view = inflater.inflate(R.layout.divider, null);

        // 0.6dp in pixels, truncated by the int cast. For example, density 1.0 gives 0.6, which
        // becomes 0, and density 2.0 gives 1.2, which becomes 1. The clamp below keeps the line at
        // least one pixel tall, so it never disappears.
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0.6f, getResources().getDisplayMetrics());
        if (height < 1) {
            height = 1;
        }

        int width = getMatchParentWidth();
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    private TextView createTitleView(int resourceId) {
        // The resource text is wrapped in big and bold tags and goes through the same body
        // builder. Titles get the same 8dp margins as paragraphs.
        String text = "<big><b>"+getResources().getString(resourceId)+"</b></big>";
        return createBodyText(text, 8);
    }

    private TextView createBodyText(String text, int spacePadding) {
        TextView view = new TextView(this);

        // The auto-link mask is set before setText because TextView applies linkification when
        // text is set. Web URLs and e-mail addresses in the license text become clickable.
        view.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        view.setText(Html.fromHtml(text));
        int color = getResources().getColor(R.color.color_license_text);
        view.setTextColor(color);

        int width = getMatchParentWidth();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // Converts spacePadding from dp to pixels. For example, 8 at density 1.5 gives a 12px
        // margin above and below.
        int dp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, spacePadding, getResources().getDisplayMetrics());
        lp.setMargins(0, dp, 0, dp);
        view.setLayoutParams(lp);
        return view;
    }

    private TextView createBulletList(int... resourceids) {
        StringBuilder text = new StringBuilder();
        // "<br>" is added only between items, so the list has no leading break. An empty argument
        // list yields an empty text view.
        for (int k = 0; k < resourceids.length; k++) {
            if (text.length() > 0) {
                text.append("<br>");
            }
            // Each item starts with the U+30FB middle-dot character as its bullet.
            text.append("\u30FB");
            text.append(getResources().getString(resourceids[k]));
        }
        return createBodyText(text.toString(), 8);
    }

    private TextView createParagraphView(int resourceid) {
        return createBodyText(getResources().getString(resourceid), 8);
    }

    /**
     * MATCH_PARENT is the API 8 name for FILL_PARENT. Older devices get the deprecated name, with
     * the same meaning.
     */
    private int getMatchParentWidth() {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 8) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            //noinspection deprecation
            return ViewGroup.LayoutParams.FILL_PARENT;
        }
    }

    private void populateLicenses() {
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout content = (LinearLayout)findViewById(R.id.content);

        // Views appear in the order they are added. Adding a software entry means putting its name
        // in the bullet list and adding a divider, title and license block below.
        content.addView(createParagraphView(R.string.msg_license));
        content.addView(createBulletList(
                R.string.software_vpi,
                R.string.software_abs,
                R.string.software_noa,
                R.string.software_roboto,
                R.string.software_androidicons,
                R.string.software_actionbarstylegenerator,
                R.string.software_androidholocolors,
                R.string.software_aosp,
                R.string.software_sad
        ));

        // Each section repeats the same divider, title and paragraph steps, using the software
        // name resource as the title.
        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_vpi));
        content.addView(createParagraphView(R.string.license_vpi));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_abs));
        content.addView(createParagraphView(R.string.license_abs));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_noa));
        content.addView(createParagraphView(R.string.license_noa));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_roboto));
        content.addView(createParagraphView(R.string.license_roboto));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_androidicons));
        content.addView(createParagraphView(R.string.license_androidicons));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_actionbarstylegenerator));
        content.addView(createParagraphView(R.string.license_actionbarstylegenerator));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_androidholocolors));
        content.addView(createParagraphView(R.string.license_androidholocolors));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_aosp));
        content.addView(createParagraphView(R.string.license_aosp));

        content.addView(createDividerView(inflater));
        content.addView(createTitleView(R.string.software_sad));
        content.addView(createParagraphView(R.string.license_sad));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceLog.logStarted();
        // android.R.id.home is the Up button enabled in onCreate. Other items return false for
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Runs for Up and for every other close, so the backward slide always follows the base
        // finish.
        super.finish();
        ActivityTransitions.slideBackward(this);
    }
}
