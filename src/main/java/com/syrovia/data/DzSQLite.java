/*
 * Wraps SQLiteDatabase calls in static helpers that catch any Throwable, log the SQL and its
 * arguments, and return a fixed failure result: null from select, false from insert and schema, -1
 * from delete and update, and 0 from scale. A null argument array is replaced with the shared
 * empty array before the call. exist and scale open their cursor through select and close it
 * themselves. A cursor returned by select stays open for the caller to close.
 */
package com.syrovia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzTime;

/**
 * SQLite操作
 */
public class DzSQLite {

    public static final DzLog Log = DzLog.getLog("DzSQLite");

    public static final DzTime.TimeFormat timeFormat = DzTime.TimeFormat.Second;

    // ///////////////////////////////////////////////////////////////////////////////

    static final String[] sBindArgs = new String[0];

    public static Cursor select(SQLiteDatabase db, String sql) {
        return select(db, sql, null);
    }

    // 执行查询操作, select * from Table
    public static Cursor select(SQLiteDatabase db, String sql, String[] bindArgs) {
        try {
            // The returned cursor is open and belongs to the caller.
            Cursor cursor = db.rawQuery(sql, (bindArgs != null) ? bindArgs : sBindArgs);
            return cursor;
        } catch (Throwable e) {
            // 如果捕获异常, 则打印错误LOG
            Log.e("", "DzSQLite.select() failed, sql: %s, args: %s. Reason: %s", sql, DzArrays.toString(bindArgs), e
                    .toString());
        }
        return null;
    }

    public static boolean exist(SQLiteDatabase db, String sql) {
        return exist(db, sql, null);
    }

    // 判断查询结果是否非空
    public static boolean exist(SQLiteDatabase db, String sql, String[] bindArgs) {
        // A failed query gives a null cursor, which reads as "not found", so errors and empty
        // results look the same to callers.
        Cursor cursor = select(db, sql, bindArgs);
        // The cursor opened here is closed after the check.
        if (cursor == null) {
            return false;
        }
        try {
            return !isEmpty(cursor);
        } finally {
            cursor.close();
        }
    }

    public static boolean isEmpty(Cursor cursor) {
        // A newly returned cursor sits before the first row and is also after the last only when
        // it has no rows, so this check holds only for a cursor that has not been moved.
        return (cursor == null || (cursor.isBeforeFirst() && cursor.isAfterLast()));
    }

    public static int scale(SQLiteDatabase db, String sql) {
        return scale(db, sql, null);
    }

    // 针对 "SELECT COUNT..."
    public static int scale(SQLiteDatabase db, String sql, String[] bindArgs) {
        int n = 0;
        Cursor cursor = DzSQLite.select(db, sql, bindArgs);
        if (cursor != null) {
            try {
                // Reads the first column of the first row, so "SELECT COUNT(*) FROM t" over 5 rows
                // returns 5; no row or an error leaves 0.
                if (cursor.moveToNext()) {
                    n = cursor.getInt(0);
                }
            } catch (Throwable e) {
                // 如果捕获异常, 则打印错误LOG
                Log.e("", "DzSQLite.scale() failed, sql: %s, args: %s. Reason: %s", sql, DzArrays.toString(bindArgs),
                        e.toString());
            } finally {
                cursor.close();
            }
        }
        return n;
    }

    // 执行插入操作
    public static boolean insert(SQLiteDatabase db, String tableName, ContentValues cvs) {
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
            // counts as success.
            return (db.insert(tableName, null, cvs) > 0);
        } catch (Throwable e) {
            // 如果捕获异常, 则打印错误LOG
            Log.e("", "DzSQLite.insert(%s) failed, values: %s. Reason: %s", tableName, cvs.toString(), e.toString());
            return false;
        }
    }

    // 执行删除操作, delete from Table where ...
    public static int delete(SQLiteDatabase db, String tableName, String whereClause) {
        return delete(db, tableName, whereClause, null);
    }

    // 执行删除操作, delete from Table where ...
    public static int delete(SQLiteDatabase db, String tableName, String whereClause, String[] whereArgs) {
        try {
            // An empty or null where clause becomes "1", which matches every row, so such a call
            // deletes the whole table; the result is the number of rows removed.
            return db.delete(tableName, (!TextUtils.isEmpty(whereClause) ? whereClause : "1"),
                    (whereArgs != null) ? whereArgs : sBindArgs);
        } catch (Throwable e) {
            // 如果捕获异常, 则打印错误LOG
            Log.e("", "DzSQLite.delete(%s) failed, where: %s, args: %s. Reason: %s", tableName, whereClause, DzArrays
                    .toString(whereArgs), e.toString());
            return -1;
        }
    }

    // 执行更新操作, update Table set k1=v1, k2=v2, ... where...
    public static int update(SQLiteDatabase db, String tableName, ContentValues cvs, String whereClause) {
        return update(db, tableName, cvs, whereClause, null);
    }

    // 执行更新操作, update Table set k1=v1, k2=v2, ... where...
    public static int update(SQLiteDatabase db, String tableName, ContentValues cvs, String whereClause,
                             String[] whereArgs) {
        try {
            // An empty where clause becomes "1" here too, so the values are written to every row
            // of the table.
            return db.update(tableName, cvs, (!TextUtils.isEmpty(whereClause) ? whereClause : "1"),
                    (whereArgs != null) ? whereArgs : sBindArgs);
        } catch (Throwable e) {
            // 如果捕获异常, 则打印错误LOG
            Log.e("", "DzSQLite.update(%s) failed, values: %s, where: %s, args: %s. Reason: %s", tableName, cvs
                    .toString(), whereClause, DzArrays.toString(whereArgs), e.toString());
            return -1;
        }
    }

    public static boolean schema(SQLiteDatabase db, String sql) {
        return schema(db, sql, null);
    }

    // 执行Schema操作, create/drope/alter ...
    public static boolean schema(SQLiteDatabase db, String sql, Object[] bindArgs) {
        try {
            // execSQL returns nothing, so true means only that no exception was thrown.
            db.execSQL(sql, (bindArgs != null) ? bindArgs : sBindArgs);
            return true;
        } catch (Throwable e) {
            // 如果捕获异常, 则打印错误LOG
            Log.e("", "DzSQLite.schema() failed, sql: %s, args: %s. Reason: %s", sql, DzArrays.toString(bindArgs), e
                    .toString());
        }
        return false;
    }

}
