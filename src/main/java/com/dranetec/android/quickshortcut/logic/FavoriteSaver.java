/*
 * Adds activities to the favorites table of the database opened through DatabaseHelper, skipping
 * any package and class pair that is already stored. The class gets the Context that the helper
 * needs from ContextHolder. saveFavorites opens the writable database and runs a check-then-insert
 * for each item inside one transaction. It ends the transaction and closes the database in
 * finally.
 */
package com.dranetec.android.quickshortcut.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;

import java.util.List;

/**
 * Business logic class for saving favorites.
 */
public class FavoriteSaver extends ContextHolder {
    public FavoriteSaver(Context context) {
        super(context);
    }

    /**
     * Inserts each item into favorites unless the same package and class pair is already stored,
     * all in one transaction. On any exception the transaction is not marked successful, so
     * nothing from this call is kept, and false is returned.
     */
    public boolean saveFavorites(List<ActivityItem> items) {
        // This becomes true only after setTransactionSuccessful, so an exception on any earlier
        // line leaves it false.
        boolean saved = false;
        Cursor c = null;
        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(getContext());
            db = helper.getWritableDatabase();
            db.beginTransaction();

            // If the same pair appears twice in the list, the second check sees the row inserted
            // for the first, because the transaction sees its own inserts, so the second is
            // skipped.
            for (ActivityItem item : items) {
                String sql = new StringBuilder()
                        .append("SELECT COUNT(*) FROM favorites ")
                        .append("WHERE package_name = ? AND class_name = ?;")
                        .toString();
                c = db.rawQuery(sql, new String[]{ item.getPackageName(), item.getClassName() });

                // Count if favorites already exists.
                boolean hasFavorites = false;
                // COUNT(*) yields one row; a value of 0 means the pair is not stored yet.
                if (c.moveToFirst()) {
                    hasFavorites = c.getInt(0) > 0;
                }
                // c is reassigned on the next item, so each cursor is closed here; finally only
                // reaches the last one.
                c.close();

                if (!hasFavorites) {
                    sql = new StringBuilder()
                            .append("INSERT INTO favorites (")
                            .append("created_at, package_name, class_name")
                            .append(") values (")
                            .append("DATETIME('now', 'localtime'), ?, ?);")
                            .toString();

                    stm = db.compileStatement(sql);
                    stm.bindString(1, item.getPackageName());
                    stm.bindString(2, item.getClassName());
                    stm.executeInsert();
                    stm.close();
                }
            }

            // Without this call, endTransaction in finally rolls back every insert made above.
            db.setTransactionSuccessful();
            saved = true;
        } catch(Exception e) {
            // Ignore exception.
        } finally {
            if (c != null) {
                c.close();
            }
            if (stm != null) {
                stm.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return saved;
    }
}
