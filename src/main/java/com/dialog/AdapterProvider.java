/*
 * Contract for an object that supplies a dialog's list adapter and then receives its row clicks.
 */
package com.dialog;

import android.widget.ListAdapter;

public interface AdapterProvider {
	public ListAdapter createAdapter(ArgsAlertDialog dialog, int requestCode);
	public void onItemClick(ArgsAlertDialog dialog, int requestCode, int which);
}
