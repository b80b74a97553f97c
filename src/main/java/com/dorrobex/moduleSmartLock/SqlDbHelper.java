/*
 * Opens the app's SQLite database and keeps one process-wide connection in a static field that
 * both DAOs share. getDatabase creates that connection on first use or after it was closed.
 * SQLiteOpenHelper then calls onCreate for a new database, or onUpgrade when the stored version is
 * lower than VERSION.
 */
package com.dorrobex.moduleSmartLock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlDbHelper extends SQLiteOpenHelper
{
    //  資料庫名稱
    public final static String DATABASE_NAME = "bjjsmartlock.db";

    // 資料庫版本
    public final static int VERSION = 4;

    //  實際資料庫物件
    private static SQLiteDatabase database;

    public SqlDbHelper(Context context, String DataName, SQLiteDatabase.CursorFactory factory,  int version)
    {
        super(context, DataName, factory, version);
    }

    //  取得資料庫物件
    public static SQLiteDatabase getDatabase(Context context)
    {
        // A new connection opens only when the cached one is missing or was closed by a DAO's
        // close, so every caller gets an open database. The helper object itself is not kept.
        if (database == null || !database.isOpen())
        {
            database = new SqlDbHelper(context, DATABASE_NAME, null, VERSION).getWritableDatabase();
        }
        return database;
    }

    //  建立資料庫
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 執行建立資料表的 SQL 指令
        db.execSQL(CardHistoryDAO.CREATE_TABLE);
        // Both statements use CREATE TABLE if not exists, so this also runs without error when a
        // table already exists.
        db.execSQL(LockHistoryDAO.CREATE_TABLE);
    }

    //  升級資料庫
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // 刪除原有的資料表
        db.execSQL("DROP TABLE IF EXISTS " + CardHistoryDAO.TABLE_NAME);
        // Raising VERSION drops both tables, so every stored card and lock history row is lost
        // before onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + LockHistoryDAO.TABLE_NAME);
        // 呼叫 onCreate 建立新版的資料表
        onCreate(db);
    }
}
