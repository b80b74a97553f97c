/*
 * Declares the per-device command set. Most commands report raw reply bytes or an error code
 * through an ICmdCallback. The DynamicPasswordCallback methods deliver a password string instead.
 * cancelConnection, setDeviceData, isLoginAdmin and getFunctionalPassword answer through their
 * return value. The task classes in this package call methods with these names on
 * ChSdkClient.getClient(), each after arming its model's send timer.
 */
package com.ch.sdk;

import ch.ble.lib.listener.OnBleConnectChangedListener;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;

/**
 * Lock-level command surface keyed by address; every call names the target device by it, and
 * results come back through the given callback rather than a return value.
 */
interface IChSdkClient {
    /**
     * The signature gives no callback or return value, so the caller learns nothing about the
     * outcome from this call.
     */
    void cancel(String address);
    
    /**
     * The result is the returned boolean; no callback is involved.
     */
    boolean cancelConnection(String address);
    
    void queryDeviceInfo(String address, ICmdCallback cback);
    
    /**
     * Like cancelConnection, the only outcome this signature exposes is the returned boolean.
     */
    boolean setDeviceData(String address, byte[] data);
    
    void playSoundSample(String address, int soundId, ICmdCallback cback);
    
    void onNewGateFound(String address, ICmdCallback cback);
    
    void gateSetPassword(String address, String password, ICmdCallback cback);
    
    void gateSetSSID(String address, String ssid, ICmdCallback cback);
    
    void gateDoConfig(String address, String deviceId, ICmdCallback cback);
    
    void updateConfig(String address, int type, int on, ICmdCallback cback);
    
    void setBleOpenType(String address, int type, ICmdCallback callback);
    
    /**
     * The window is passed as separate hour and minute pairs, with repeat and the alwaysOpen flag
     * alongside.
     */
    void setAOM(String address, boolean alwaysOpen, int repeat, int startHour, int startMinute, int endHour, int endMinute, ICmdCallback callback);

    void queryAOM(String address, ICmdCallback cback);
    
    void openDoor(String address, long expTime, ICmdCallback cback);
    
    /**
     * Takes no callback, like cancel.
     */
    void cancelOperation(String address);
    
    void setRetryTimes(String address, int times, ICmdCallback callback);
    
    void authAdmin(String address, String password, ICmdCallback callback);

    void autoCreateAdmin(String address, long timeStamp, int type, String name, int startTime, int endTime, int loopDays, int allowNum, int keyId, int pwdSrc, ICmdCallback callback);

    void setLockInfoChangeListener(String address, ICmdCallback cback);

    void unregisterLockInfoChangeListener(String mac);

    void autoCreateAdminDone(String address, int pwdSrc, ICmdCallback callback);

    void saveCreateAdminResult(String address, boolean isOk, ICmdCallback callback);

    /**
     * Takes the same is20 flag as readUserList.
     */
    void cancelReadUserList(String address, boolean is20, ICmdCallback callback);

    void modifyAdminPassword(String address, String oldPass, String newPass, ICmdCallback cback);

    void syncTime(String address, long currentTime, ICmdCallback callback);

    void getTime(String address, ICmdCallback callback);

    void restoreDevice(String address, String password, ICmdCallback callback);

    void setCombinationUnlock(String address, int value, ICmdCallback callback);

    void modifyPasswordTimeOfFlag(String address, int flag, String startTime, String endTime, ICmdCallback cback);

    void removeUserByFlag(String address, int type, ICmdCallback cback);

    void modifyPasswordOfFlag(String address, int flag, String password, ICmdCallback cback);

    void saveUser2Ble(String address, int id, ICmdCallback cback);

    void removeUser(String address, int userId, int type, ICmdCallback cback);

    void cancelReadUnLockRecord(String address, ICmdCallback callback);

    void readUnLockRecord(String address, ICmdCallback callback);

    void loadRecord(String address, ICmdCallback cback);

    void readUserList(String address, boolean is20, ICmdCallback callback);

    void cancelAddUser(String address, ICmdCallback callback);

    void setDoorOpenSeconds(String address, int relaySeconds, ICmdCallback callback);

    void markRecordSaved(String address, long recordId, ICmdCallback cback);

    /**
     * Unlike addPasswordUser, the validity window here is raw byte arrays, not strings.
     */
    void addUser(String address, int type, int userId, byte[] startTime, byte[] endTime, ICmdCallback cback);

    void resetUser(String address, int type, ICmdCallback cback);

    /**
     * AddPasswordUserCallback reads the status from byte 4 of the reply and, on status 0, a
     * big-endian user flag from bytes 5 and 6.
     */
    void addPasswordUser(String address, int userId, String password, String startTime, String endTime, ICmdCallback cback);

    void registerFinger(String address, int index, int step, int flag, String start, String end, ICmdCallback cback);

    void registerRfCard(String address, int index, int flag, String start, String end, ICmdCallback cback);

    void switchAdmin(String address,int index,boolean isSuper,int startDate,byte[]  endDate,ICmdCallback callback);

    /**
     * ClearDataTask passes its dataType and timeValue as type and pwd. ClearDataCallback reads the
     * status at byte 4, an acknowledgement type at byte 5 and, on success with 0xe0, 32 data bytes
     * from offset 20.
     */
    void clearData(String addr, int type, long pwd, ICmdCallback cback);

    void resetPassword(String address, ICmdCallback cback);

    /**
     * DeletePasswordUserTask passes its index as type, and its callback reads a single status byte
     * at index 4.
     */
    void deletePasswordUser(String address, String password, int type, ICmdCallback cback);

    void dynamicPasswordCtrl(String address, int dpNum, boolean enable, ICmdCallback cback);

    /**
     * The result arrives as a password string; CreatePasswordForwarder and CreatePasswordRelay
     * turn such results into ChSdkCallback calls.
     */
    void createDynamicPassword(String address, long currentTimeSec, String startTime, String endTime, DynamicPasswordCallback callback);

    void get1TimePassword(String address, long currentTimeSec, DynamicPasswordCallback callback);

    void createAdmin(String address, long keyId, String password, int cardType, int flag, int startFactor, ICmdCallback callback);

    void setWarnLeftDays(String address, int warnDays, ICmdCallback callback);

    /**
     * Answers synchronously with a String and takes no callback.
     */
    String getFunctionalPassword(String address, int type, long currentTimeSec, String extra);

    void modifyDyPasswordTime(String address, String password, String startTime, String endTime, ICmdCallback cback);

    void modifyDyPassword(String address, String password, String newPassword, ICmdCallback cback);

    void modifyKeyTime(String address, int type, String startTime, String endTime, ICmdCallback cback);

    /**
     * XuzuCommandCallback hands byte 4 of the reply to the caller unmapped.
     */
    void xuzuCommand(String address, String str, ICmdCallback cback);

    boolean isLoginAdmin(String address);

    void registerConnectListener(String device, OnBleConnectChangedListener connectListener);

    /**
     * The int overloads of register and unregister let a listener be identified by a number
     * instead of by the listener object.
     */
    void registerConnectListener(String sid, int hashCode, OnBleConnectChangedListener cback);

    void unregisterConnectChangedListener(String addr, OnBleConnectChangedListener listener);

    void unregisterConnectChangedListener(String addr, int hashCode);

    void setBatteryChangeListener(String address, OnBatteryChangeListener cback);

    /**
     * Takes the same arguments as get1TimePassword.
     */
    void getOncePasswordNew8018(String address, long currentTimeSec, DynamicPasswordCallback callback);

    /**
     * Takes the same arguments as createDynamicPassword.
     */
    void createDynamicPasswordNew8018(String address, long currentTimeSec, String startTime, String endTime, DynamicPasswordCallback callback);
}
