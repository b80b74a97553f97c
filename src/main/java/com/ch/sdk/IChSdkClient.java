package com.ch.sdk;

import ch.ble.lib.listener.OnBleConnectChangedListener;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;

/**
 * Lock-level command surface keyed by clientId; every call names the target device by that id, and
 * results come back through the given callback rather than a return value.
 */
interface IChSdkClient {
    void cancel(String clientId);
    
    /**
     * Returns whether a cancellation was actually carried out for that client.
     */
    boolean cancelConnection(String clientId);
    
    void queryDeviceInfo(String clientId, ICmdCallback callback);
    
    /**
     * Replaces the raw device data held for the client; the boolean reports whether it was
     * accepted.
     */
    boolean setDeviceData(String clientId, byte[] data);
    
    void playSoundSample(String clientId, int sound, ICmdCallback callback);
    
    void onNewGateFound(String clientId, ICmdCallback callback);
    
    void gateSetPassword(String clientId, String password, ICmdCallback callback);
    
    /**
     * The second parameter carries the SSID despite its name.
     */
    void gateSetSSID(String clientId, String password, ICmdCallback callback);
    
    void gateDoConfig(String clientId, String password, ICmdCallback callback);
    
    void updateConfig(String clientId, int autoLockTime, int alarmTime, ICmdCallback callback);
    
    void setBleOpenType(String clientId, int openType, ICmdCallback ICmdCallback);
    
    void setAOM(String clientId, boolean isOpen, int autoLock, int beginHour, int beginMinute, int endHour, int endMinute, ICmdCallback ICmdCallback);

    void queryAOM(String clientId, ICmdCallback ICmdCallback);
    
    void openDoor(String clientId, long timestamp, ICmdCallback ICmdCallback);
    
    void cancelOperation(String clientId);
    
    void setRetryTimes(String clientId, int retryTime, ICmdCallback callback);
    
    void authAdmin(String clientId, String token, ICmdCallback ICmdCallback);

    /**
     * Parameter order must match the implementation exactly since many are plain ints; swapping
     * two compiles silently.
     */
    void autoCreateAdmin(String clientId, long timestamp, int LockId, String perName, int pid, int NB, int stmt, int SetBtnLock, int autolockMillis, int albumFlag, ICmdCallback ICmdCallback);

    void setLockInfoChangeListener(String clientId, ICmdCallback ICmdCallback);

    void unregisterLockInfoChangeListener(String clientId);

    void autoCreateAdminDone(String clientId, int LockId, ICmdCallback ICmdCallback);

    void saveCreateAdminResult(String clientId, boolean isSuccess, ICmdCallback ICmdCallback);

    /**
     * Takes needFingerFeature like readUserList so the cancel matches the read it stops.
     */
    void cancelReadUserList(String clientId, boolean needFingerFeature, ICmdCallback ICmdCallback);

    void modifyAdminPassword(String clientId, String oldPassword, String newPassword, ICmdCallback ICmdCallback);

    void syncTime(String clientId, long testTime, ICmdCallback ICmdCallback);

    void getTime(String clientId, ICmdCallback ICmdCallback);

    void restoreDevice(String clientId, String newPassword, ICmdCallback cb);

    void setCombinationUnlock(String clientId, int magic, ICmdCallback cb);

    void modifyPasswordTimeOfFlag(String clientId, int flag, String startTime, String endTime, ICmdCallback cb);

    void removeUserByFlag(String clientId, int flag, ICmdCallback cb);

    void modifyPasswordOfFlag(String clientId, int flag, String newPassword, ICmdCallback cb);

    void saveUser2Ble(String clientId, int flag, ICmdCallback cb);

    /**
     * Takes id rather than clientId, but it is used the same way as the lock address.
     */
    void removeUser(String id, int usrFlag, int userIndex, ICmdCallback cb);

    void cancelReadUnLockRecord(String clientId, ICmdCallback cb);

    void readUnLockRecord(String clientId, ICmdCallback cb);

    void loadRecord(String clientId, ICmdCallback cb);

    void readUserList(String clientId, boolean needFingerFeature, ICmdCallback cb);

    void cancelAddUser(String clientId, ICmdCallback cb);

    void setDoorOpenSeconds(String clientId,int second, ICmdCallback cb);

    void markRecordSaved(String clientId, long id, ICmdCallback cb);

    void addUser(String clientId, int usrType, int keyType, byte[] finger, byte[] card, ICmdCallback cb);

    void resetUser(String clientId, int idx, ICmdCallback cb);

    void addPasswordUser(String clientId, int lockAddr, String password, String startTime, String endTime, ICmdCallback cb);

    void registerFinger(String clientId, int lockAddr, int fingerNo, int direct, String startTime, String endTime, ICmdCallback cb);

    void registerRfCard(String clientId, int lockAddr, int cardNo, String startTime, String endTime, ICmdCallback cb);

    void switchAdmin(String clientId,int index,boolean isOpen,int autoLock,byte[]  admin,ICmdCallback cb);

    void clearData(String clientId,int flag,long passwordTime,ICmdCallback cb);

    void resetPassword(String clientId,ICmdCallback cb);

    void deletePasswordUser(String clientId,String password,int flag, ICmdCallback cb);

    void dynamicPasswordCtrl(String clientId, int second, boolean isOpen, ICmdCallback cb);

    /**
     * Password generation answers through DynamicPasswordCallback, which yields a String, not raw
     * reply bytes.
     */
    void createDynamicPassword(String clientId, long passwordBase, String start, String end, DynamicPasswordCallback callback);

    void get1TimePassword(String clientId, long timestamp, DynamicPasswordCallback callback);

    void createAdmin(String clientId, long timestamp, String name, int pid, int SetBtnLock, int autolockMillis, ICmdCallback callback);

    void setWarnLeftDays(String clientId,int warnLeftDays,ICmdCallback cb);

    /**
     * Synchronous, unlike most members here; the password string is returned directly.
     */
    String getFunctionalPassword(String clientId, int type, long timestamp, String pwd);

    void modifyDyPasswordTime(String clientId, String dyPassword, String startTime, String endTime, ICmdCallback callback);

    void modifyDyPassword(String clientId, String dyPassword, String newPassword, ICmdCallback callback);

    void modifyKeyTime(String clientId, int type, String newStartTime, String newEndTime, ICmdCallback callback);

    void xuzuCommand(String clientId, String xzPwd, ICmdCallback callback);

    boolean isLoginAdmin(String clientId);

    void registerConnectListener(String clientId, OnBleConnectChangedListener listener);

    /**
     * The int type overload lets a listener be registered per type, and the matching unregister by
     * type removes it without holding the listener.
     */
    void registerConnectListener(String clientId, int type, OnBleConnectChangedListener listener);

    void unregisterConnectChangedListener(String clientId, OnBleConnectChangedListener listener);

    void unregisterConnectChangedListener(String clientId, int type);

    void setBatteryChangeListener(String clientId, OnBatteryChangeListener listener);

    /**
     * Newer variants of get1TimePassword and createDynamicPassword; keep both since callers may
     * use either.
     */
    void getOncePasswordNew8018(String clientId, long timestamp, DynamicPasswordCallback callback);

    void createDynamicPasswordNew8018(String clientId, long timestamp, String start, String end, DynamicPasswordCallback callback);
}
