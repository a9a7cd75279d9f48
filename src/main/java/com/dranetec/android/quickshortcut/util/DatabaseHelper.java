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
		// Raising the version number makes SQLite call onUpgrade with the stored old version.
		super(context, "qsm", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// HistoryTable
		db.execSQL(new StringBuilder()
		.append("CREATE TABLE histories (")
		.append(" created_at datetime primary key, ")
		.append(" package_name text not null, ")
		.append(" class_name text not null")
		.append(");").toString());
		// FavoriteTable
		db.execSQL(new StringBuilder()
		.append("CREATE TABLE favorites (")
		.append(" created_at datetime, ")
		.append(" package_name text, ")
		.append(" class_name text, ")
		.append(" PRIMARY KEY(created_at, package_name, class_name)")
		.append(");").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1 to 2 step is handled. A version-1 favorites table is rebuilt under the
		// composite key through copy, drop and rename.
		if (oldVersion == 1) {
			try {
				db.beginTransaction();
				// create another table
				db.execSQL(new StringBuilder()
				.append("CREATE TABLE favorites2 (")
				.append(" created_at datetime, ")
				.append(" package_name text, ")
				.append(" class_name text, ")
				.append(" PRIMARY KEY(created_at, package_name, class_name)")
				.append(");").toString());
				db.execSQL(new StringBuilder()
				.append("INSERT INTO favorites2 (created_at, package_name, class_name) ")
				.append("SELECT created_at, package_name, class_name FROM favorites;").toString());
				db.execSQL(new StringBuilder()
				.append("DROP TABLE favorites;").toString());
				db.execSQL(new StringBuilder()
				.append("ALTER TABLE favorites2 RENAME TO favorites;").toString());
				// If any step throws, this line is skipped, so endTransaction rolls back all four
				// statements.
				db.setTransactionSuccessful();
			} catch(Exception e) {
				// ignore
			} finally {
				db.endTransaction();
			}
		}
	}
}
