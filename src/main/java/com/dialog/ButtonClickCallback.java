/*
 * Receives positive and negative button presses, together with the dialog, its request code and
 * the dialog's view.
 */
package com.dialog;

import android.view.View;

public interface ButtonClickCallback {
	public void onPositiveClick(ArgsAlertDialog dialog, int requestCode, View v);
	public void onNegativeClick(ArgsAlertDialog dialog, int requestCode, View v);
}
