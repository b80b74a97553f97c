package com.ch.sdk;

import ch.ble.lib.listener.OnBleConnectChangedListener;
import ch.ble.lib.listener.OnConnectResultCallback;

/**
 * Per-lock API used by app code; calls take no address because the model is bound to one lock.
 */
public interface IKitLockModel {

    /**
     * Key or open-type codes. Values 13 to 19 are unused, so a new code must not be assumed to
     * follow 12 contiguously.
     */
    int K_TYPE_NONE = 0;
    int K_TYPE_PASSWORD = 1;
    int K_TYPE_RF_ID = 2;
    int K_TYPE_FINGER = 3;
    int K_TYPE_YK433 = 4;
    int K_TYPE_APP = 5;
    int K_TYPE_DY_PASSWORD_1 = 6;//一次性动态密码
    int K_TYPE_DY_PASSWORD = 7;
    int K_TYPE_DY_PASSWORD_REPEAT = 8;
    int K_TYPE_REMOTE_RF = 9;//远控射频卡
    int K_TYPE_CLEAR_PASSWORD = 10;//清空密码
    int K_TYPE_XU_ZU_PASSWORD = 11;
    int K_TYPE_ADPU_CARD = 12;
    /**
     * Electronic key kinds start at 20, apart from the credential types below.
     */
    int K_TYPE_E_KEY_FOREVER = 20;//永久钥匙
    int K_TYPE_E_KEY_LIMIT = 21;//限时钥匙
    int K_TYPE_E_KEY_ONCE = 22;//一次性钥匙
    int K_TYPE_E_KEY_REPEAT = 23;//周期性钥匙
    int K_TYPE_E_KEY_GATE_REMOTE = 24;//网关远控钥匙


    void connect(OnConnectResultCallback callback);

    //判断锁是否已经连接
    boolean isConnected();

    //断开锁的连接
    void disconnect();

    /**
     * stmt here is passed where the client interface has SetBtnLock in the same position.
     */
    void createAdmin(long time, String name, int pid, int stmt, int autoLockMillis, ChSdkCallback.LoginResultCallback callback);

    void autoCreateAdmin(long timestamp, int lockId, String perName, int pid, int nb, int stmt, int setBtnLock, int autoLockMillis, int albumFlag, ChSdkCallback.LoginResultCallback callback);

    /**
     * Ends the autoCreateAdmin flow; the int is passed on as the lock id.
     */
    void autoCreateAdminDone(int ResBoardVersion, ChSdkCallback.LoginResultCallback loginCallback);

    //登录上锁
    void authAdmin(String password, ChSdkCallback.LoginResultCallback callback);

    //保存本次创建管理员成功的结果
    void saveCreateAdminResult(boolean isSuccess, ChSdkCallback.LoginResultCallback callback);

    void queryDeviceInfo(ChSdkCallback.QueryInfoCallback callback);

    void setAOM(boolean autoOk, int autoLock, int startHour, int startMin, int endHour, int endMin, ChSdkCallback.SetLockInfoCallback callback);

    void queryAOM(ChSdkCallback.QueryAOMCallback callback);

    void restoreDevice(String newPassword, ChSdkCallback.SetLockInfoCallback callback);

    void setRetryTimes(int times, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Parameter is named blemac but matches the long record id in the client interface.
     */
    void markRecordSaved(long blemac, ChSdkCallback.SetLockInfoCallback callback);

    //同步时间
    void syncTime(long time, ChSdkCallback.SetLockInfoCallback callback);

    void getLockTime(ChSdkCallback.SetLockInfoCallback callback);

    boolean cancelConnection();

    void cancel();

    void getPassword(long blemac, String osn, String bSn, ChSdkCallback.CreatePasswordCallback callback);

    //修改管理员密码
    void modifyAdminPassword(String oldPassword, String newPassword, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Callers pass the highest NB and ST versions they know about so the lock can be compared
     * against them.
     */
    void checkOta(int maxNbVersion, int maxStVersion, ChSdkCallback.OtaCallback callback);

    //uploadingRecord/获取门锁的开锁记录
    void uploadingRecord(ChSdkCallback.ReadRecordCallback callback);

    void cancelOperation();

    void playSampleSound(int v, ChSdkCallback.SetLockInfoCallback callback);

    void xuzuCommand(String xzPwd, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Returns the code straight away; no lock round trip is implied by the signature.
     */
    String getClearPasswordCode(long timestamp);

    void get1TimePassword(long timestamp, ChSdkCallback.CreatePasswordCallback callback);

    void findGate(ChSdkCallback.OnGateFoundResult callback);

    void gateDoConfig(String account, ChSdkCallback.SetLockInfoCallback callback);

    void gateSetSSID(String ssid, ChSdkCallback.SetLockInfoCallback callback);

    void gateSetPassword(String password, ChSdkCallback.SetLockInfoCallback callback);

    void registerConnectListener(OnBleConnectChangedListener listener);

    void registerConnectListener(int type, OnBleConnectChangedListener listener);

    void unregisterConnectChangedListener(OnBleConnectChangedListener listener);

    void unregisterConnectChangedListener(int type);

    void addPassword(int index, String password, String start, String end, ChSdkCallback.AddKeyCallback callback);

    void deletePassword(String password, int userType, ChSdkCallback.EditPasswordCallback callback);

    void resetPassword(ChSdkCallback.EditPasswordCallback callback);

    /**
     * type selects what to clear, and passwordFlag is passed on as a time value.
     */
    void clearData(int type, long passwordFlag, ChSdkCallback.SetLockInfoCallback callback);

    void modifyDyPasswordTime(String dyPassword, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback);

    void updateConfig(int times, int time, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Computed locally from time and pwd, then used with xuzuCommand.
     */
    String getXuzuPassword(long time, String pwd);

    void resBoardCheckAdmin(ChSdkCallback.SetLockInfoCallback callback);

    void setWarnLeftDays(int warnLeftDays, ChSdkCallback.SetLockInfoCallback callback);

    void setLockInfoChangeListener(ChSdkCallback.OnLockNotifyListener listener);

    void unregisterLockInfoChangeListener();

    void modifyDyPassword(String oldPwd, String newPwd, ChSdkCallback.EditPasswordCallback callback);

    void modifyPasswordTimeOfFlag(int flag, String start, String end, ChSdkCallback.EditPasswordCallback callback);

    void modifyPasswordOfFlag(int flag, String newPwd, ChSdkCallback.EditPasswordCallback callback);

    void removeUserByFlag(int flag, ChSdkCallback.EditPasswordCallback callback);

    void resetUser(int flag, ChSdkCallback.EditPasswordCallback callback);

    void modifyKeyTime(int type, String newStart, String newEnd, ChSdkCallback.EditPasswordCallback callback);

    /**
     * Argument order differs from the client's registerFinger, so map it carefully in the
     * implementation.
     */
    void registerFinger(int index, int direct, int userFlag, String start, String end, ChSdkCallback.RegisterFingerCallback callback);

    void registerRfCard(int type, int userFlag, String start, String end, ChSdkCallback.AddRfCallback callback);

    void saveUser2Ble(int userType, ChSdkCallback.BleSaveUserCallback callback);

    //打开锁
    void openDoorWithTime(long timestamp, ChSdkCallback.OpenDoorResultCallback callback);

    void setDoorOpenSeconds(int dt, ChSdkCallback.SetLockInfoCallback callback);
}
