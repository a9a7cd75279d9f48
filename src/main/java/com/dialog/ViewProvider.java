/*
 * Contract for an object that supplies a custom view for a dialog.
 */
package com.dialog;

import android.view.View;

public interface ViewProvider {
	public View createView(ArgsAlertDialog dialog, int requestCode);
}
