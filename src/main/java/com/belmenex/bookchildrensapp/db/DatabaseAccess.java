/*
 * Base for table classes. It wraps one DatabaseHelper and offers two protected raw-query helpers:
 * hasRows tells whether a query returns any row, and countRows returns how many rows it returns.
 * Each call opens a writable database, runs the query, and closes the cursor and the helper. Any
 * exception becomes false or 0.
 */
package com.belmenex.bookchildrensapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *
 * 提供对象的增、删、改、查的基类。 考虑到通用性及方法的高复用性，只提供以下方法的实现。 自定义的查询使用，使用自定义方法实现。
 */
public class DatabaseAccess {

    /**
     * Public so subclasses can run their own statements on it. The null check below always passes,
     * because the field initializer runs before the constructor body.
     */
    public DatabaseHelper dbHelper = null;

    public DatabaseAccess(Context context) {

        if (dbHelper == null) {

            dbHelper = new DatabaseHelper(context);
        }
    }

    /**
     * 是否有行记录 通过SQL语句判断
     */
    protected final boolean hasRows(String sql) {

        // Stays 0 for an empty result, so an empty result and a failed query both make hasRows
        // return false.
        int count = 0;
        try {
            // 得到当前数据库
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Cursor c = sqLiteDatabase.rawQuery(sql, null);

            if (c == null) {
                if (dbHelper != null)
                    dbHelper.close();
                return false;
            }

            if (c.moveToFirst()) // 判断是否为空。
            {
                // 得到记录数目。
                count = c.getCount(); //
            }
            if (c != null)
                c.close();
            if (dbHelper != null)
                dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (dbHelper != null) {
                dbHelper.close();
            }
            count = 0;
        }

        return count != 0;
    }

    /**
     * 统计行数
     */
    protected final int countRows(String sql) {

        int count = 0;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

            // 查询操作。
            Cursor c = sqLiteDatabase.rawQuery(sql, null);
            // getCount is read only after moveToFirst succeeds, so an empty result leaves count at
            // 0; a query that matches 3 rows returns 3.
            if (c.moveToFirst()) // 判断是否为空。
            {
                // 得到记录数目。
                count = c.getCount(); // 得到数目。
            }
            if (c != null)
                c.close();
            if (dbHelper != null)
                dbHelper.close();
        } catch (Exception e) {
            if (dbHelper != null)
                dbHelper.close();
            count = 0;
        }

        return count;
    }

}
