/*
 * Wraps the progress dialog in a DialogFragment and hands over the message that was set before the
 * dialog is built.
 */
package com.dranetec.android.quickshortcut.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProgressDialogFragment extends DialogFragment {

    private String message;

    public void setMessage(String message) {
	this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	ProgressDialog progressDialog = new ProgressDialog(getActivity());
	// An empty message is not passed on, and the dialog then hides its message view.
	if (!TextUtils.isEmpty(message)) {
	    progressDialog.setMessage(message);
	}
	return progressDialog;
    }
}
