/*
 * Stores card history in a SQLite table, one row per card event holding lock, user and card IDs
 * plus date and time text. Each instance gets its connection from SqlDbHelper.getDatabase, so
 * every DAO shares one SQLiteDatabase, and SqlDbHelper runs CREATE_TABLE when the database is
 * first created. insert, update and the two deletes write rows. getAll and get read rows back,
 * turning each cursor row into a CardItem through getRecord. close shuts the shared connection for
 * every DAO, not only this one.
 */
package com.dorrobex.moduleSmartLock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CardHistoryDAO
{
    /**
     * CREATE_TABLE, the ContentValues keys in insert and update, and the lookups in getRecord all
     * use these names. Renaming one changes every use in this class, but an existing database
     * keeps its old column until VERSION rises and onUpgrade recreates the table.
     */
    public static final String TABLE_NAME = "tb_card_history";
    public static final String KEY_ID = "id";
    public static final String COLUMN_LOCK_ID = "lock_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CARD_ID = "card_id";
    public static final String COLUMN_DATE = "log_date";
    public static final String COLUMN_TIME = "log_time";

    // 建立資料表的 SQL 指令
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_LOCK_ID + " TEXT NOT NULL, " + COLUMN_USER_ID + " TEXT NOT NULL, " + COLUMN_CARD_ID + " TEXT NOT NULL, " + COLUMN_DATE + " TEXT, " + COLUMN_TIME + " TEXT);";

    // 與資料表對應的 SQLiteDatabase 物件
    private SQLiteDatabase db;

    // 建構子，取得共用的資料庫物件
    public CardHistoryDAO(Context context)
    {
        // getDatabase hands every caller the same connection and reopens it only when it is
        // closed. If any DAO later calls close, this field still points at the closed object, so
        // build a new DAO after a close.
        db = SqlDbHelper.getDatabase(context);
    }

    // 關閉資料庫
    public void close()
    {
        // This is the single shared connection, so closing it also affects LockHistoryDAO and
        // every other CardHistoryDAO.
        db.close();
    }

    // 使用參數指定的資料來新增紀錄
    public void insert(String strLockID, String strUserID, String strCardID, String strDate, String strTime)
    {
        // ContentValues 物件包裝新增資料需要的資訊
        ContentValues cv = new ContentValues();
        // Key=Value，Key 是欄位名稱，Value 是這個欄位的值
        cv.put(COLUMN_LOCK_ID, strLockID);
        // lock_id, user_id and card_id are NOT NULL, so a null in any of them makes the insert
        // fail. SQLiteDatabase.insert reports that by returning -1, which is discarded here, so no
        // row is added and the caller sees no error. Empty strings are accepted.
        cv.put(COLUMN_USER_ID, strUserID);
        cv.put(COLUMN_CARD_ID, strCardID);
        cv.put(COLUMN_DATE, strDate);
        cv.put(COLUMN_TIME, strTime);

        // 新增一筆紀錄, 指定要新增資料的表格名稱跟每一個欄位的資料
        // 這裡的第二個參數說明，使用 ContentValues，那參數就填 null
        db.insert(TABLE_NAME, null, cv);
    }

    // 修改參數指定的資料
    public boolean update(long nID, String strLockID, String strUserID, String strCardID, String strDate, String strTime)
    {
        // 建立準備修改資料的 ContentValues 物件
        ContentValues cv = new ContentValues();
        // Every column is overwritten, so callers pass the whole row, not just the changed fields.
        // A null for lock, user or card breaks the NOT NULL constraint and the update fails.
        cv.put(COLUMN_LOCK_ID, strLockID);
        cv.put(COLUMN_USER_ID, strUserID);
        cv.put(COLUMN_CARD_ID, strCardID);
        cv.put(COLUMN_DATE, strDate);
        cv.put(COLUMN_TIME, strTime);

        // 設定修改資料的條件為關鍵字 = nID
        String where = KEY_ID + "=" + nID;

        // 執行修改資料並回傳修改的資料數量，大於0就表示有做動作
        return db.update(TABLE_NAME, cv, where, null) > 0;
    }

    // 刪除參數指定編號的資料
    public boolean delete(long nID)
    {
        // 設定條件為編號 = nID
        String where = KEY_ID + "=" + nID;
        // 刪除指定編號資料並回傳刪除是否成功
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    // 刪除所有資料
    public boolean delete_all()
    {
        // 刪除所有資料並回傳刪除是否成功
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    // 讀取所有資料
    public List<CardItem> getAll()
    {
        List<CardItem> result = new ArrayList<CardItem>();
        // The query has no column list, no filter and no ORDER BY, so rows arrive in whatever
        // order SQLite picks. AUTOINCREMENT ids are never reused after deletes.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

        // The cursor starts before the first row, so an empty table skips the loop and returns an
        // empty list, never null.
        while (cursor.moveToNext())
        {
            result.add(getRecord(cursor));
        }
        cursor.close();
        return result;
    }

    // 取得資料數量
    public long getRows()
    {
        // Counts rows with SELECT COUNT(*) through DatabaseUtils. It gives the same total as
        // getCount, but as a long.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    // 讀取唯一的資料
    public CardItem get(long id)
    {
        // 準備回傳結果用的物件
        CardItem item = null;
        // 使用編號為查詢條件
        String where = KEY_ID + "=" + id;
        // 執行查詢
        Cursor result = db.query(TABLE_NAME, null, where, null, null, null, null, null);
        // 如果有查詢結果
        if (result.moveToFirst())
        {
            // 讀取包裝一筆資料的 CardItem 物件
            item = getRecord(result);
        }
        // 關閉 Cursor 物件
        result.close();
        // This is null when no row has that id; id is the primary key, so at most one row can
        // match.
        return item;
    }

    // 把 Cursor 目前的資料包裝為物件
    public CardItem getRecord(Cursor cursor)
    {
        // 準備回傳結果用的物件
        CardItem result = new CardItem();
        // The cursor must sit on a row that has every column of this table, as the column-less
        // queries in getAll and get provide. getColumnIndex gives -1 for a missing column, and the
        // read then fails.
        result.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        result.setLockId(cursor.getString(cursor.getColumnIndex(COLUMN_LOCK_ID)));
        result.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
        result.setCardId(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_ID)));
        // log_date and log_time may be NULL, and getString then returns null, replacing the
        // empty-string defaults of CardItem's no-arg constructor.
        result.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
        result.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_TIME)));

        // 回傳結果
        return result;
    }

    // 取得 Cursor 物件, 再用cursor.getInt(0)取值, 實際查詢
    public int getCount()
    {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        int nCount = 0;

        // COUNT(*) returns exactly one row, so the body runs once and breaks. nCount stays 0 only
        // if the cursor has no row.
        while (cursor.moveToNext())
        {
            nCount = cursor.getInt(0);
            break;
        }
        cursor.close();

        return nCount;
    }

    /**
     * Each call inserts the same two demo rows, so repeated calls add duplicates. The ids set on
     * the CardItem objects are never passed to insert; the table assigns its own.
     */
    public void sample()
    {
        CardItem item1 = new CardItem(1, "", "", "12345679", "2018-01-01", "10:00:00");
        CardItem item2 = new CardItem(2, "", "", "12345678", "2018-01-01", "10:10:00");

        insert(item1.getLockId(), item1.getUserId(), item1.getCardId(), item1.getDate(), item1.getTime());
        insert(item2.getLockId(), item1.getUserId(), item2.getCardId(), item2.getDate(), item2.getTime());
    }
}
