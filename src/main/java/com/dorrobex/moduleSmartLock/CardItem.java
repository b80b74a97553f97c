/*
 * Serializable value object for one card history row, filled field by field by
 * CardHistoryDAO.getRecord or built whole by the six-argument constructor. It only holds data and
 * checks nothing.
 */
package com.dorrobex.moduleSmartLock;

import java.io.Serializable;

public class CardItem implements Serializable
{
    /**
     * Mirrors the table's AUTOINCREMENT id. It stays 0 until set, and CardHistoryDAO.insert never
     * reads it.
     */
    private long id;                //  主鍵
    private String strLockID;        //  鎖ID
    private String strUserID;        //  用戶ID
    private String strCardID;        //  卡ID
    private String strDate;            //  刷卡日期
    private String strTime;            //  刷卡時間

    /**
     * A fresh item returns empty strings, not null, from every string getter, and its id is 0.
     * Setters and getRecord can still store null.
     */
    public CardItem()
    {
        strLockID = "";
        strUserID = "";
        strCardID = "";
        strDate = "";
        strTime = "";
    }

    /**
     * Stores the arguments as given, nulls included. The id passed here has no effect on the id
     * the table assigns on insert.
     */
    public CardItem(long id, String strLockID, String strUserID, String strCardID, String strDate, String strTime)
    {
        this.id = id;
        this.strLockID = strLockID;
        this.strUserID = strUserID;
        this.strCardID = strCardID;
        this.strDate = strDate;
        this.strTime = strTime;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getLockId()
    {
        return strLockID;
    }

    public void setLockId(String strLockID)
    {
        this.strLockID = strLockID;
    }

    public String getUserId()
    {
        return strUserID;
    }

    public void setUserId(String strUserID)
    {
        this.strUserID = strUserID;
    }

    public String getCardId()
    {
        return strCardID;
    }

    public void setCardId(String strCardID)
    {
        this.strCardID = strCardID;
    }

    public String getDate()
    {
        return strDate;
    }

    public void setDate(String strDate)
    {
        this.strDate = strDate;
    }

    public String getTime()
    {
        return strTime;
    }

    public void setTime(String strTime)
    {
        this.strTime = strTime;
    }
}
