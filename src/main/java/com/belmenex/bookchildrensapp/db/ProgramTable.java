/*
 * Stores program records in a table whose name the caller passes, such as "BookHistory", inside
 * the shared database. The constructor creates the table when tableExists reports it missing. save
 * upserts by the UNIQUE programid and then trims the table to a size cap. The three load methods
 * map rows back into ProgramInfoData, newest first. Writes and loads go through tableHelper, which
 * is closed after each use, while row counting, existence checks and deletion go through the
 * base-class dbHelper. Errors in writes and row mapping are caught and dropped, so they show up as
 * missing rows or shorter lists.
 */
package com.belmenex.bookchildrensapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenex.bookchildrensapp.datas.ProgramInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目数据信息操作类
 *
 */
public class ProgramTable extends DatabaseAccess {

    private static final String TAG = ProgramTable.class.getSimpleName();

    /**
     * Concatenated directly into every SQL string, so it must be a plain SQL identifier.
     */
    public String tableName = null;

    private Context context = null;

    /**
     * A second helper on the same database file; save and the load methods use its
     * getWritableDatabase.
     */
    private DatabaseHelper tableHelper = null;

    /**
     * 构造函数
     *
     * @param context
     * @param tableName 表名
     */
    public ProgramTable(Context context, String tableName) {
        // The base class dbHelper serves countRows, hasRows and deleteProgram. tableHelper serves
        // everything else.
        super(context);
        this.context = context;
        this.tableName = tableName;

        // Always true here, since the field starts out null.
        if (tableHelper == null) {
            tableHelper = new DatabaseHelper(context);
        }

        // Column order in this statement fixes the cursor indexes the load methods read: ID is 0,
        // parentid is 1, compilationid is 7, and so on up to type at 28. The UNIQUE constraint on
        // programid is what lets save replace an existing row.
        if (!tableHelper.tableExists(tableName)) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, parentid INTEGER, parentname VARCHAR,"
                    + "parentimage VARCHAR, programid INTEGER UNIQUE, programname VARCHAR, programimage VARCHAR,"
                    + "compilationid INTEGER,compilationname VARCHAR,compilationimage VARCHAR,"
                    + "playcount INTEGER, islistener INTEGER,free INTEGER,productid INTEGER, productprice INTEGER,"
                    + " lookatthetime VARCHAR,duration VARCHAR,description VARCHAR, recomendimageurl VARCHAR,"
                    + "detailurl VARCHAR, programlisturl VARCHAR,"
                    + " picturebookrecordurl VARCHAR,"
                    + " playurl VARCHAR, playlogurl VARCHAR,"
                    + " terminalstateurl VARCHAR,mallurl VARCHAR, screenstatus INTEGER,"
                    + " programtype INTEGER, type INTEGER," 
                    + "programplayid INTEGER,"
                    + "programplaylogid INTEGER," 
                    + "programplayurl VARCHAR," 
                    + "programplaylogurl VARCHAR"
                    + ");";
            // execute swallows failures, so a failed create only shows later as empty loads or
            // lost saves.
            tableHelper.execute(sql);
        }

        if (tableHelper != null) {
            // Releases tableHelper after setup; later operations reopen it through
            // getWritableDatabase.
            tableHelper.close();
        }
    }

    /**
     * 加入节目数据
     * 如果该记录programid存在了，替换记录
     */
    public final void save(ProgramInfoData data) {
        // A null record is ignored and the table is left unchanged.
        if (data == null)
            return;
        try {
            // Only the 28 data columns up to type are written; the four trailing program-play
            // columns are not set and stay NULL on a newly inserted row.
            ContentValues newValues = new ContentValues();
            newValues.put("parentid", data.getParentId());
            newValues.put("parentname", data.getParentName());
            newValues.put("parentimage", data.getParentImage());
            newValues.put("programid", data.getProgramId());
            newValues.put("programname", data.getProgramName());
            newValues.put("programimage", data.getProgramImage());
            newValues.put("compilationid", data.getCompilationId());
            newValues.put("compilationname", data.getCompilationName());
            newValues.put("compilationimage", data.getCompilationImage());
            newValues.put("playcount", data.getPlayCount());
            newValues.put("islistener", data.getIsListener());
            newValues.put("free", data.getFree());
            newValues.put("productid", data.getProductid());
            newValues.put("productprice", data.getProductprice());
            newValues.put("lookatthetime", data.getLookatthetime());
            newValues.put("duration", data.getDuration());
            newValues.put("description", data.getDescription());
            newValues.put("recomendimageurl", data.getRecomendImageUrl());
            newValues.put("detailurl", data.getDetailUrl());
            newValues.put("programlisturl", data.getProgramListUrl());
            newValues.put("picturebookrecordurl", data.getPictureBookRecordUrl());
            newValues.put("playurl", data.getPlayUrl());
            newValues.put("playlogurl", data.getPlayLogUrl());
            newValues.put("terminalstateurl", data.getTerminalStateUrl());
            newValues.put("mallurl", data.getMallUrl());
            newValues.put("screenstatus", data.getScreenStatus());
            newValues.put("programtype", data.getProgramtype());
            newValues.put("type", data.getType());
            // replace acts as INSERT OR REPLACE. Because programid is UNIQUE, saving a program
            // that is already stored removes the old row and inserts a new one with a higher
            // AUTOINCREMENT ID, which moves it to the top of the ID DESC listings.
            tableHelper.getWritableDatabase().replace(tableName, null, newValues);
        } catch (Exception e) {

        }
        // Counted after the insert, through the base-class helper. A failed count returns 0 and
        // skips trimming.
        int rowCount = super.countRows("SELECT id From " + tableName);
        // 播放历史和专辑历史最多保留100条，其他表最多保留300条，超出时删除最早的一条
        if ("BookHistory".equals(tableName) || "BookSeriesHistory".equals(tableName)) {
            // Each save removes at most one row, the one with the lowest ID. For example, with 101
            // rows in BookHistory the oldest is deleted and 100 remain; a table already well over
            // the cap shrinks by only one row per save.
            if (rowCount > 100) {
                String sql = "DELETE FROM " + tableName + " WHERE id = (SELECT MIN(id) FROM " + tableName + " );";
                try {
                    tableHelper.getWritableDatabase().execSQL(sql);
                } catch (Exception e) {
                }
            }
        } else if (rowCount > 300) {
            // Tables other than the two history tables keep up to 300 rows; at 301 the oldest row
            // is deleted.
            String sql = "DELETE FROM " + tableName + " WHERE id = (SELECT MIN(id) FROM " + tableName + " );";
            try {
                tableHelper.getWritableDatabase().execSQL(sql);
            } catch (Exception e) {
            }
        }
        // Closed after both the write and the trim have run.
        tableHelper.close();
    }

    /**
     * 根据专辑id，得到对应的数据列表
     * @param compilationId
     * @return
     */
    public final List<ProgramInfoData> loadByCompilation(int compilationId) {
        // Reads the whole table newest first and filters in Java on column 7 (compilationid)
        // instead of in a WHERE clause.
        List<ProgramInfoData> result = new ArrayList<ProgramInfoData>();
        Cursor cursor = tableHelper.getWritableDatabase().query(tableName, null, null, null, null, null, "ID DESC", null);
        if (cursor != null) {
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // does not run and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The try wraps one row at a time and moveToNext sits outside it, so a row that
                // fails to map is skipped and the loop goes on.
                try {
                    if (cursor.getInt(7) == compilationId) {
                        ProgramInfoData data = new ProgramInfoData();
                        data.setParentId(cursor.getInt(1));
                        data.setParentName(cursor.getString(2));
                        data.setParentImage(cursor.getString(3));
                        data.setProgramId(cursor.getInt(4));
                        data.setProgramName(cursor.getString(5));
                        data.setProgramImage(cursor.getString(6));
                        data.setCompilationId(cursor.getInt(7));
                        data.setCompilationName(cursor.getString(8));
                        data.setCompilationImage(cursor.getString(9));
                        data.setPlayCount(cursor.getInt(10));
                        data.setIsListener(cursor.getInt(11));
                        data.setFree(cursor.getInt(12));
                        data.setProductid(cursor.getInt(13));
                        data.setProductprice(cursor.getInt(14));
                        data.setLookatthetime(cursor.getString(15));
                        data.setDuration(cursor.getString(16));
                        data.setDescription(cursor.getString(17));
                        data.setRecomendImageUrl(cursor.getString(18));
                        data.setDetailUrl(cursor.getString(19));
                        data.setProgramListUrl(cursor.getString(20));
                        data.setPictureBookRecordUrl(cursor.getString(21));
                        data.setPlayUrl(cursor.getString(22));
                        data.setPlayLogUrl(cursor.getString(23));
                        data.setTerminalStateUrl(cursor.getString(24));
                        data.setMallUrl(cursor.getString(25));
                        data.setScreenStatus(cursor.getInt(26));
                        data.setProgramtype(cursor.getInt(27));
                        data.setType(cursor.getInt(28));

                        result.add(data);
                    }
                } catch (Exception e) {

                }

                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        if (tableHelper != null) {
            tableHelper.close();
        }
        return result;
    }

    /**
     * 加载表中所有数据
     */
    public final List<ProgramInfoData> loadAll() {
        List<ProgramInfoData> result = new ArrayList<ProgramInfoData>();
        // Unlike loadByCompilation, this try wraps the whole loop, so an error on one row ends
        // reading and returns only the rows mapped before it.
        Cursor cursor = tableHelper.getWritableDatabase().query(tableName, null, null, null, null, null, "ID DESC", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProgramInfoData data = new ProgramInfoData();
                    // Indexes follow the CREATE TABLE order. Index 0 (ID) and indexes 29 to 32
                    // (the program-play columns) are not read.
                    data.setParentId(cursor.getInt(1));
                    data.setParentName(cursor.getString(2));
                    data.setParentImage(cursor.getString(3));
                    data.setProgramId(cursor.getInt(4));
                    data.setProgramName(cursor.getString(5));
                    data.setProgramImage(cursor.getString(6));
                    data.setCompilationId(cursor.getInt(7));
                    data.setCompilationName(cursor.getString(8));
                    data.setCompilationImage(cursor.getString(9));
                    data.setPlayCount(cursor.getInt(10));
                    data.setIsListener(cursor.getInt(11));
                    data.setFree(cursor.getInt(12));
                    data.setProductid(cursor.getInt(13));
                    data.setProductprice(cursor.getInt(14));
                    data.setLookatthetime(cursor.getString(15));
                    data.setDuration(cursor.getString(16));
                    data.setDescription(cursor.getString(17));
                    data.setRecomendImageUrl(cursor.getString(18));
                    data.setDetailUrl(cursor.getString(19));
                    data.setProgramListUrl(cursor.getString(20));
                    data.setPictureBookRecordUrl(cursor.getString(21));
                    data.setPlayUrl(cursor.getString(22));
                    data.setPlayLogUrl(cursor.getString(23));
                    data.setTerminalStateUrl(cursor.getString(24));
                    data.setMallUrl(cursor.getString(25));
                    data.setScreenStatus(cursor.getInt(26));
                    data.setProgramtype(cursor.getInt(27));
                    data.setType(cursor.getInt(28));

                    result.add(data);

                    cursor.moveToNext();
                }
            } catch (Exception e) {

            }
        }
        if (cursor != null)
            cursor.close();
        if (tableHelper != null) {
            tableHelper.close();
        }
        return result;
    }

    /**
     * 加载最近的数据，最多3条
     */
    public final List<ProgramInfoData> loadRecent() {
        List<ProgramInfoData> result = new ArrayList<ProgramInfoData>();
        // Queries all rows newest first but stops after three, so it returns the three most
        // recently saved programs, or fewer when the table holds fewer.
        Cursor cursor = tableHelper.getWritableDatabase().query(tableName, null, null, null, null, null, "ID DESC", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProgramInfoData data = new ProgramInfoData();
                    data.setParentId(cursor.getInt(1));
                    data.setParentName(cursor.getString(2));
                    data.setParentImage(cursor.getString(3));
                    data.setProgramId(cursor.getInt(4));
                    data.setProgramName(cursor.getString(5));
                    data.setProgramImage(cursor.getString(6));
                    data.setCompilationId(cursor.getInt(7));
                    data.setCompilationName(cursor.getString(8));
                    data.setCompilationImage(cursor.getString(9));
                    data.setPlayCount(cursor.getInt(10));
                    data.setIsListener(cursor.getInt(11));
                    data.setFree(cursor.getInt(12));
                    data.setProductid(cursor.getInt(13));
                    data.setProductprice(cursor.getInt(14));
                    data.setLookatthetime(cursor.getString(15));
                    data.setDuration(cursor.getString(16));
                    data.setDescription(cursor.getString(17));
                    data.setRecomendImageUrl(cursor.getString(18));
                    data.setDetailUrl(cursor.getString(19));
                    data.setProgramListUrl(cursor.getString(20));
                    data.setPictureBookRecordUrl(cursor.getString(21));
                    data.setPlayUrl(cursor.getString(22));
                    data.setPlayLogUrl(cursor.getString(23));
                    data.setTerminalStateUrl(cursor.getString(24));
                    data.setMallUrl(cursor.getString(25));
                    data.setScreenStatus(cursor.getInt(26));
                    data.setProgramtype(cursor.getInt(27));
                    data.setType(cursor.getInt(28));

                    result.add(data);
                    // The check comes right after each add and before moveToNext, which caps the
                    // list at exactly 3 when there are enough rows.
                    if (result.size() == 3) {
                        break;
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {

            }
        }
        if (cursor != null)
            cursor.close();
        if (tableHelper != null) {
            tableHelper.close();
        }
        return result;
    }

    /**
     * 判断节目是否存在
     * @param programid
     * @return
     */
    public final boolean existsProgram(int programid) {
        // programid is an int, so only a number is concatenated into the SQL. hasRows returns true
        // when at least one row matches and false when the query fails.
        String sql = "SELECT * FROM " + tableName + " WHERE programid = " + programid;
        return super.hasRows(sql);
    }

    /**
     * 根据programid，删除表中的数据
     * @param programId
     */
    public final void deleteProgram(int programId) {
        String sql = "DELETE FROM " + tableName + " WHERE programid = " + programId;
        // Removes at most one row, since programid is UNIQUE. Errors are swallowed, and dbHelper
        // is closed on both paths.
        try {
            // Uses the base class dbHelper, not tableHelper.
            dbHelper.getWritableDatabase().execSQL(sql);
            dbHelper.close();
        } catch (Exception e) {
            if (dbHelper != null)
                dbHelper.close();
        }
    }
}
