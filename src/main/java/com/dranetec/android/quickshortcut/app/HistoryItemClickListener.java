/*
 * Handles a tap on a history item: an installed item goes to the fragment's onItemSelected, while
 * for an uninstalled one the package name is stored in the fragment and a confirmation dialog with
 * request code 1 is shown, whose positive click the fragment answers by opening that package's
 * store page.
 */
package com.dranetec.android.quickshortcut.app;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dialog.AlertDialogBuilder;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.adapter.ItemClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class HistoryItemClickListener implements ItemClickListener {
	
	final HistoryFragment fragment;
	
	HistoryItemClickListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, ActivityItem item) {
		TraceLog.log("History item clicked: " + item);
		if (item.isInstalled()) {
			fragment.onItemSelected(item);
		} else {	        		
			fragment.pendingPackageName = item.getPackageName();
			DialogFragment dialog = (DialogFragment)new AlertDialogBuilder()
	    									.setTitle(fragment.getString(R.string.dialog_title_install_app))
	    									.setMessage(fragment.getString(R.string.msg_confirm_install_app))
	    									.setRequestCode(1)
	    									.setTarget(fragment)
	    									.build();
			fragment.showDialog(dialog);
		}
		
	}

}
