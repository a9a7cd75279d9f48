/*
 * Records launched activities in the histories table, deletes chosen entries, and caps the table
 * at a size taken from shared preferences. Each public method opens its own writable database
 * through DatabaseHelper and closes it in finally, so the methods share only the stored rows. add
 * inserts a row stamped with the local time. remove deletes rows that match timestamp, package and
 * class. trimOverflow deletes the oldest rows beyond the limit. Exceptions are swallowed, and only
 * remove logs them.
 */
package com.dranetec.android.quickshortcut.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;

import java.util.List;

/**
 * Business logic class for histories.
 */
public class HistoryStore extends ContextHolder {
    /**
     * Log tag; only remove's failure path uses it.
     */
    private static final String TAG = HistoryStore.class.getSimpleName();

    public HistoryStore(Context context) {
        super(context);
    }

    /**
     * Inserts one row without trimming, so callers must invoke trimOverflow separately to keep the
     * limit. created_at comes from SQLite as 'YYYY-MM-DD HH:MM:SS', so two adds within the same
     * second store the same timestamp.
     */
    public void add(ActivityItem item) {
        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(getContext());
            db = helper.getWritableDatabase();

            String sql = new StringBuilder()
                    .append("INSERT INTO histories (")
                    .append("created_at, package_name, class_name")
                    .append(") values (")
                    .append("DATETIME('now', 'localtime'), ?, ?);")
                    .toString();

            stm = db.compileStatement(sql);
            stm.bindString(1, item.getPackageName());
            stm.bindString(2, item.getClassName());
            // A single insert without an explicit transaction, so it commits on its own.
            stm.executeInsert();
            stm.close();
        } catch(Exception e) {
            // Ignore exception.
        } finally {
            if (stm != null) {
                stm.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public void remove(List<ActivityItem> items) {
        // A null or empty list returns before any database is opened.
        if (items == null || items.size() == 0) {
            return;
        }

        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(getContext());
            db = helper.getWritableDatabase();

            // All deletes commit together, or none do if any item throws.
            db.beginTransaction();
            for (ActivityItem item : items) {
                String sql = new StringBuilder()
                        .append("DELETE FROM histories ")
                        .append("WHERE created_at = ? ")
                        .append("AND package_name = ? ")
                        .append("AND class_name = ?;")
                        .toString();
                // A new statement is compiled per item after the previous one is closed; the last
                // is closed in finally.
                if (stm != null) {
                    stm.close();
                }
                stm = db.compileStatement(sql);
                // The item's created_at must hold the exact timestamp string stored at insert
                // time or no row matches.
                stm.bindString(1, item.getCreatedAt());
                stm.bindString(2, item.getPackageName());
                stm.bindString(3, item.getClassName());
                stm.execute();
            }
            db.setTransactionSuccessful();
        } catch(Exception e) {
            // The exception is logged, not rethrown. The transaction was never marked successful,
            // so finally rolls back the deletes made so far.
            AppLog.error(TAG, "Failed to delete", e);
        } finally {
            if (stm != null) {
                stm.close();
            }
            if (db != null) {
                // endTransaction has to run before close. It commits only when
                // setTransactionSuccessful was reached.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Trims histories when it overflows the limit.
     */
    public void trimOverflow() {
        SQLiteDatabase db = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(getContext());
            db = helper.getWritableDatabase();

            // Get the max histories limit.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            Resources resource = getContext().getResources();
            // The limit is stored as a string preference. Its key and its default both come from
            // string resources.
            String val = sp.getString(
                    resource.getString(R.string.key_max_histories),
                    resource.getString(R.string.default_max_histories));
            // 100 remains only when the string does not parse as an integer.
            int maxHistories = 100;
            try {
                maxHistories = Integer.parseInt(val);
                // A negative limit is clamped to 0, which makes every existing row eligible for
                // deletion.
                if (maxHistories < 0) {
                    maxHistories = 0;
                }
            } catch(NumberFormatException e) {
            }

            // Count for trimming.
            String sql = new StringBuilder()
                    .append("SELECT COUNT(*) FROM histories;")
                    .toString();
            Cursor c = db.rawQuery(sql, null);
            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            if (c != null) {
                c.close();
            }

            // Delete when the count exceeds the max histories limits.
            if (maxHistories < count) {
                // For example, count 130 and limit 100 give " LIMIT 0, 30", which selects the 30
                // oldest timestamps. Year-first fixed-width timestamps sort in chronological order
                // as text.
                String limit = " LIMIT 0, " + (count - maxHistories);
                // Rows are matched by their created_at value, so a row that shares its timestamp
                // with one of the selected oldest rows is deleted as well.
                db.execSQL(new StringBuilder()
                        .append("DELETE FROM histories ")
                        .append("WHERE created_at IN ( ")
                        .append("SELECT created_at FROM histories ")
                        .append(" ORDER BY created_at ASC ")
                        .append(limit)
                        .append(");")
                        .toString());
            }
        } catch(Exception e) {
            // Ignore exception.
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
