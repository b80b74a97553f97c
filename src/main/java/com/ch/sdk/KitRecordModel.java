/*
 * Plain holder for one unlock record with public mutable fields. password and blemac start as
 * empty strings, and toString leaves out openDate, openTime and seconds.
 */
package com.ch.sdk;

public class KitRecordModel {
    public int lid;
    public String password = "";      //开锁用户使用的密码
    public int userFlag;
    public int userIndex_base_1;
    public byte openType;      //开锁方式

    public String openDate;
    public long openTime;

    public String blemac = "";
    public long seconds;

    @Override
    public String toString() {
        return "KitRecord{" +
                "lid=" + lid +
                ", password='" + password + '\'' +
                ", uFlag=" + userFlag +
                ", uIndex=" + userIndex_base_1 +
                ", opType=" + openType +
                ", blemac='" + blemac + '\'' +
                '}';
    }
}
