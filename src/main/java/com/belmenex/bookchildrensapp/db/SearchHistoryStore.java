/*
 * Keeps search keywords in an SQLite table whose name the caller passes in, and creates that table
 * on first use. The constructor makes the table, getCount counts its rows and getHistory returns
 * every keyword newest first. The constructor and getHistory both close the inherited dbHelper
 * once their work is done.
 */
package com.belmenex.bookchildrensapp.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录表，每个关键字一条
 */
public class SearchHistoryStore extends DatabaseAccess {

    public String tableName = null;

    public SearchHistoryStore(Context context, String tableName) {
        super(context);
        this.tableName = tableName;
        // The value column is UNIQUE, so replace moves a repeated keyword to a new, higher id.
        if (!dbHelper.tableExists(tableName)) {
            dbHelper.execute("CREATE TABLE IF NOT EXISTS " + tableName
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, value VARCHAR UNIQUE);");
        }
        dbHelper.close();
    }

    public final int getCount() {
        return countRows("SELECT id FROM " + tableName);
    }

    /**
     * 加载全部搜索历史，最新的在前
     */
    public final List<String> getHistory() {
        List<String> result = new ArrayList<String>();
        // Ordering by id DESC puts the highest id, the latest insert or replace, first.
        Cursor cursor = dbHelper.getWritableDatabase().query(tableName, new String[] { "value" }, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        dbHelper.close();
        return result;
    }
}
