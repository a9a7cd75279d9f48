/*
 * Settings preference that asks for confirmation and, on confirmation, deletes every row of the
 * histories table. onPrepareDialogBuilder adds the message, onDialogClosed checks which button
 * closed the dialog, and clearHistory runs the delete and reports the outcome in a short toast.
 */
package com.dranetec.android.quickshortcut.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;

public class ClearHistoryDialogPreference extends DialogPreference {

	public ClearHistoryDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearHistoryDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setMessage(R.string.msg_confirm_clear_history);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Only a positive result deletes; cancel, back or dismiss leave history untouched.
		if (positiveResult) clearHistory();
	}

	/**
	 * Each call opens its own writable database; finally closes the statement before the database,
	 * even when compiling or executing throws.
	 */
	private void clearHistory() {
		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		try {
			db = (new DatabaseHelper(getContext())).getWritableDatabase();
			String sql = "DELETE FROM histories;";
			stmt = db.compileStatement(sql);
			stmt.execute();

			Toast.makeText(getContext(), R.string.msg_history_cleared, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getContext(), R.string.msg_error_update, Toast.LENGTH_SHORT).show();
		} finally {
			if (stmt != null) stmt.close();
			if (db != null) db.close();
		}
	}
}
