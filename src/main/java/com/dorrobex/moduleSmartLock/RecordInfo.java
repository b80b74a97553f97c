/*
 * Holds one record's fields as public members, with no methods and only Java's default zero and
 * null values.
 */
package com.dorrobex.moduleSmartLock;

public class RecordInfo
{
    public long nIndex;
    public int nFinger;
    public byte nType;
    public int nFingerIndex;
    public String strCardNo;
    public String strAccount;
    public String strDate;
    public String strTime;
}
