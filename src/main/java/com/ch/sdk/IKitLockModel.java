/*
 * Public contract for driving one lock without naming its address. The K_TYPE constants number the
 * kinds of key a lock can hold, and the methods cover connecting, admin creation and login,
 * settings, key management, records, gateway setup and listeners. Commands report through a
 * callback argument, except the four methods with return values: isConnected, cancelConnection,
 * getClearPasswordCode and getXuzuPassword, which answer directly. disconnect, cancel,
 * cancelOperation and unregisterLockInfoChangeListener take no callback at all.
 */
package com.ch.sdk;

import ch.ble.lib.listener.OnBleConnectChangedListener;
import ch.ble.lib.listener.OnConnectResultCallback;

public interface IKitLockModel {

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
     * The electronic-key kinds start at 20, which leaves 13 to 19 unassigned in this interface.
     */
    int K_TYPE_E_KEY_FOREVER = 20;//永久钥匙
    int K_TYPE_E_KEY_LIMIT = 21;//限时钥匙
    int K_TYPE_E_KEY_ONCE = 22;//一次性钥匙
    int K_TYPE_E_KEY_REPEAT = 23;//周期性钥匙
    int K_TYPE_E_KEY_GATE_REMOTE = 24;//网关远控钥匙


    /**
     * Uses the BLE library's OnConnectResultCallback rather than a ChSdkCallback type.
     */
    void connect(OnConnectResultCallback callback);

    //判断锁是否已经连接
    boolean isConnected();

    //断开锁的连接
    void disconnect();

    void createAdmin(long timer, String pin, int days, int peripheral, int stage, ChSdkCallback.LoginResultCallback callback);

    void autoCreateAdmin(long timer, int days, String adminPWD, int peripheral, int stage, int partBytes2, int partBytes3, int platform, int type, ChSdkCallback.LoginResultCallback callback);

    /**
     * Ends the autoCreateAdmin flow.
     */
    void autoCreateAdminDone(int days, ChSdkCallback.LoginResultCallback callback);

    //登录上锁
    void authAdmin(String adminPWD, ChSdkCallback.LoginResultCallback callback);

    //保存本次创建管理员成功的结果
    void saveCreateAdminResult(boolean success, ChSdkCallback.LoginResultCallback callback);

    void queryDeviceInfo(ChSdkCallback.QueryInfoCallback callback);

    /**
     * Takes the same repeat value and start and end hour and minute arguments as the client-level
     * setAOM.
     */
    void setAOM(boolean alwaysOpen, int repeat, int startHour, int startMinute, int endHour, int endMinute, ChSdkCallback.SetLockInfoCallback callback);

    void queryAOM(ChSdkCallback.QueryAOMCallback callback);

    void restoreDevice(String restoreKey, ChSdkCallback.SetLockInfoCallback callback);

    void setRetryTimes(int count, ChSdkCallback.SetLockInfoCallback callback);

    void markRecordSaved(long recordId, ChSdkCallback.SetLockInfoCallback callback);

    //同步时间
    void syncTime(long effectiveDays, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Reports through SetLockInfoCallback, the same callback type that the settings commands use.
     */
    void getLockTime(ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Returns its result directly, with no callback.
     */
    boolean cancelConnection();

    void cancel();

    /**
     * CreatePasswordForwarder and CreatePasswordRelay each turn a DynamicPasswordCallback result
     * into calls on a CreatePasswordCallback like the one taken here.
     */
    void getPassword(long currentTimeSec, String startTime, String endTime, ChSdkCallback.CreatePasswordCallback callback);

    //修改管理员密码
    void modifyAdminPassword(String oldCode, String newCode, ChSdkCallback.SetLockInfoCallback callback);

    void checkOta(int type, int version, ChSdkCallback.OtaCallback callback);

    //uploadingRecord/获取门锁的开锁记录
    void uploadingRecord(ChSdkCallback.ReadRecordCallback callback);

    void cancelOperation();

    void playSampleSound(int sample, ChSdkCallback.SetLockInfoCallback callback);

    void xuzuCommand(String command, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Returns the code directly and takes no callback.
     */
    String getClearPasswordCode(long defTime);

    void get1TimePassword(long currentTimeSec, ChSdkCallback.CreatePasswordCallback callback);

    void findGate(ChSdkCallback.OnGateFoundResult callback);

    void gateDoConfig(String accessLevel, ChSdkCallback.SetLockInfoCallback callback);

    void gateSetSSID(String ssid, ChSdkCallback.SetLockInfoCallback callback);

    void gateSetPassword(String password, ChSdkCallback.SetLockInfoCallback callback);

    void registerConnectListener(OnBleConnectChangedListener connectChangedListener);

    /**
     * Pairs with unregisterConnectChangedListener(int), which takes the same token instead of the
     * listener object.
     */
    void registerConnectListener(int token, OnBleConnectChangedListener connectChangedListener);

    void unregisterConnectChangedListener(OnBleConnectChangedListener connectChangedListener);

    void unregisterConnectChangedListener(int token);

    /**
     * AddPasswordUserTask carries these same arguments. Its callback reports status 0 with the
     * device's user flag, or a ChErrorCode value with a user flag of 0.
     */
    void addPassword(int index, String password, String start, String end, ChSdkCallback.AddKeyCallback callback);

    /**
     * DeletePasswordUserCallback reports 0 or 3 as received, and any other device status as a
     * ChErrorCode value.
     */
    void deletePassword(String code, int flag, ChSdkCallback.EditPasswordCallback callback);

    void resetPassword(ChSdkCallback.EditPasswordCallback callback);

    /**
     * type selects what to clear, and time is passed on with it.
     */
    void clearData(int type, long time, ChSdkCallback.SetLockInfoCallback callback);

    void modifyDyPasswordTime(String dyPassword, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback);

    void updateConfig(int id, int config, ChSdkCallback.SetLockInfoCallback callback);

    /**
     * Computed locally from the time and the user index, then used with xuzuCommand.
     */
    String getXuzuPassword(long defTime, String templateUserIndex);

    void resBoardCheckAdmin(ChSdkCallback.SetLockInfoCallback callback);

    void setWarnLeftDays(int days, ChSdkCallback.SetLockInfoCallback callback);

    void setLockInfoChangeListener(ChSdkCallback.OnLockNotifyListener lockInfoChangeListener);

    void unregisterLockInfoChangeListener();

    void modifyDyPassword(String oldCode, String newCode, ChSdkCallback.EditPasswordCallback callback);

    void modifyPasswordTimeOfFlag(int flag, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback);

    /**
     * ModifyPasswordOfFlagCallback maps device status 0x03 to the key-deleted-or-expired code.
     */
    void modifyPasswordOfFlag(int flag, String newCode, ChSdkCallback.EditPasswordCallback callback);

    void removeUserByFlag(int flag, ChSdkCallback.EditPasswordCallback callback);

    void resetUser(int flag, ChSdkCallback.EditPasswordCallback callback);

    void modifyKeyTime(int flag, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback);

    /**
     * Takes a step argument, unlike registerRfCard.
     */
    void registerFinger(int index, int step, int flag, String start, String end, ChSdkCallback.RegisterFingerCallback callback);

    void registerRfCard(int index, int flag, String start, String end, ChSdkCallback.AddRfCallback callback);

    /**
     * Reports through BleSaveUserCallback rather than EditPasswordCallback.
     */
    void saveUser2Ble(int userId, ChSdkCallback.BleSaveUserCallback callback);

    //打开锁
    void openDoorWithTime(long defTime, ChSdkCallback.OpenDoorResultCallback callback);

    void setDoorOpenSeconds(int seconds, ChSdkCallback.SetLockInfoCallback callback);
}
