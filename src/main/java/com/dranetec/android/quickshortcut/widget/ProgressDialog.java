/*
 * A borderless, transparent-background progress dialog that the user cannot cancel. It shows an
 * optional message line.
 */
package com.dranetec.android.quickshortcut.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranetec.android.quickshortcut.R;

public class ProgressDialog extends Dialog {
    private String message;

    public ProgressDialog(Context context) {
	super(context);
    }

    /**
     * The message is applied only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setMessage(String message) {
	this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// requestFeature has to come before setContentView, or the window throws an
	// AndroidRuntimeException.
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	setContentView(R.layout.progress_dialog);
	// Neither back press nor an outside touch dismisses the dialog; it has to be closed from code.
	setCancelable(false);
	setCanceledOnTouchOutside(false);

	TextView messageView = (TextView) findViewById(R.id.message);
	// A null or empty message hides the text view completely, so it takes no space in the layout.
	if (TextUtils.isEmpty(message)) {
	    messageView.setVisibility(View.GONE);
	} else {
	    messageView.setVisibility(View.VISIBLE);
	    messageView.setText(message);
	}
    }
}
