/*
 * Creates and upgrades the SQLite database qsm at schema version 2, with histories and favorites
 * tables of package and class names stamped with created_at.
 */
package com.dranetec.android.quickshortcut.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * コンストラクタ
	 */
	public DatabaseHelper(Context context) {
		super(context, "qsm", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// HistoryTable
		db.execSQL("CREATE TABLE histories ("
		+ " created_at datetime primary key, "
		+ " package_name text not null, "
		+ " class_name text not null"
		+ ");");
		// FavoriteTable
		db.execSQL("CREATE TABLE favorites ("
		+ " created_at datetime, "
		+ " package_name text, "
		+ " class_name text, "
		+ " PRIMARY KEY(created_at, package_name, class_name)"
		+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 is migrated. favorites is rebuilt with a primary key over all three
		// columns and its rows are copied across inside one transaction. If any step throws, the
		// transaction is never marked successful and endTransaction rolls it back.
		if (oldVersion == 1) {
			try {
				db.beginTransaction();
				// create another table
				db.execSQL("CREATE TABLE favorites2 ("
				+ " created_at datetime, "
				+ " package_name text, "
				+ " class_name text, "
				+ " PRIMARY KEY(created_at, package_name, class_name)"
				+ ");");
				db.execSQL("INSERT INTO favorites2 (created_at, package_name, class_name) "
				+ "SELECT created_at, package_name, class_name FROM favorites;");
				db.execSQL("DROP TABLE favorites;");
				db.execSQL("ALTER TABLE favorites2 RENAME TO favorites;");
				db.setTransactionSuccessful();
			} catch(Exception e) {
				// ignore
			} finally {
				db.endTransaction();
			}
		}
	}
}
