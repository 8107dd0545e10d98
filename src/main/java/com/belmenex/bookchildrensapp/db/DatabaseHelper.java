/*
 * Points at the SQLite file "bookchildrenDatabase.db" at version 1. onCreate and onUpgrade are
 * empty, so callers create their own tables through execute. execute and tableExists each get a
 * writable database through openDatabase, which builds a new helper on the same context. Both
 * swallow exceptions, so a failure shows only as a missing effect or a false result.
 */
package com.belmenex.bookchildrensapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库类
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Kept so openDatabase can build more helpers on the same database file.
     */
    private Context context = null;

    public DatabaseHelper(Context context) {
        super(context, "bookchildrenDatabase.db",null,1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * 执行一条sql语句
     * 
     * @param sql
     */
    public final void execute(String sql) {
        // If openDatabase returned null, execSQL throws inside this try and the statement is
        // silently skipped.
        try {
            // 打开数据库，可写
            SQLiteDatabase sqLiteDatabase = this.openDatabase();
            // 执行sql语句
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * 确定数据库中是否有你创建的表
     * 
     * @param tableName
     * @return
     */
    public final boolean tableExists(String tableName) {
        boolean result = false;
        Cursor cursor = null;
        // Obtained outside the try, but a null database only fails at rawQuery, which is inside
        // the try, so the method returns false.
        SQLiteDatabase sqLiteDatabase = this.openDatabase();
        try {
            // 在sqlite_master中统计该表名的个数
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + tableName.trim()
                    + "' ";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            // count(*) yields a single row; the result is true only when that count is above 0.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed whether or not the query succeeded; it is null when the query
            // never ran.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获取可写的数据库，失败时返回null
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // A new helper is built on every call, and the returned database belongs to that
            // helper rather than to this instance.
            DatabaseHelper helper = new DatabaseHelper(this.context);
            // 获得一个SQLiteDatabase实例，该实例可以进行对DATABASE_NAME的读和写
            sqLiteDatabase = helper.getWritableDatabase();
        } catch (Exception e) {
        }
        return sqLiteDatabase;
    }
}
