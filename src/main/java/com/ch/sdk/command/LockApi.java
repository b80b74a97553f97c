/*
 * Declares the per-device command surface of the lock SDK, implemented by LockManager. Every
 * method takes a device id as its first argument. Most return a byte array and take an
 * ICmdCallback; LockManager passes both straight to that device's session. The exceptions return
 * void, boolean or String, and the dynamic-password methods use a DynamicPasswordCallback in place
 * of an ICmdCallback. In LockManager, every method returns null, false or nothing for a device id
 * that has no session yet, and only setDeviceData creates one.
 */
package com.ch.sdk.command;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.KeepEventCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;

public interface LockApi {
    /**
     * In LockManager, n, enable, slaveId and the token array go to the session unchanged; nothing
     * is checked at this level.
     */
    byte[] sendRawCommand(String deviceId, int n, int enable, int slaveId, byte[] token, ICmdCallback callback);

    /**
     * Takes a DynamicPasswordCallback rather than an ICmdCallback; LockManager fails it with code
     * 5 and returns null when the device has no session.
     */
    byte[] generateDynamicPassword(String deviceId, int mode, long now, long start, long end, DynamicPasswordCallback callback);

    byte[] readPasswordCount(String deviceId, int slot, ICmdCallback callback);

    /**
     * Carries a KeepEventCallback alongside the usual ICmdCallback; LockManager forwards both
     * together with every numeric argument, in the same order.
     */
    byte[] registerTimedKey(String deviceId, long time, int type, String name, int start, int end, int loopDays, int allowNum, int keyId, int pwdSrc, ICmdCallback callback, KeepEventCallback keep);

    byte[] startListeningCommand(String deviceId, EventCallback event, ICmdCallback callback);

    byte[] getUserInfo(String deviceId, ICmdCallback callback);

    byte[] queryPassword(String deviceId, String adminPassword, ICmdCallback callback);

    byte[] setCredentials(String deviceId, String name, String password, ICmdCallback callback);

    byte[] sendBlock(String deviceId, boolean on, int type, byte[] period, ICmdCallback callback);

    /**
     * The v20 flag is passed through as is; readUserList takes a flag of the same name.
     */
    byte[] startEventCommand(String deviceId, boolean v20, EventCallback event, ICmdCallback callback);

    byte[] setEnabled(String deviceId, boolean on, ICmdCallback callback);

    byte[] addPasswordUser(String deviceId, int slot, String password, String start, String end, ICmdCallback callback);

    byte[] autoCreateAdminDone(String deviceId, int value, ICmdCallback callback);

    byte[] loadRecordAt(String deviceId, int index, ICmdCallback callback);

    byte[] buildCommand(String deviceId, ICmdCallback callback);

    byte[] getLockStatus(String deviceId, ICmdCallback callback);

    /**
     * Returns nothing and takes no callback, so a caller cannot tell an unknown device from a
     * completed cancel; cancelOperation below returns bytes instead.
     */
    void cancel(String deviceId);

    byte[] cancelAddUser(String deviceId, ICmdCallback callback);

    byte[] cancelOperation(String deviceId);

    byte[] clearData(String deviceId, int type, long time, ICmdCallback callback);

    byte[] deletePasswordUser(String deviceId, String password, int type, ICmdCallback callback);

    byte[] dynamicPasswordCtrl(String deviceId, int value, boolean on, ICmdCallback callback);

    byte[] gateDoConfig(String deviceId, String data, ICmdCallback callback);

    byte[] gateSetPassword(String deviceId, String password, ICmdCallback callback);

    byte[] gateSetSSID(String deviceId, String ssid, ICmdCallback callback);

    /**
     * The result is reported only through the callback; in LockManager an unknown device gets
     * onFail(5).
     */
    void get1TimePassword(String deviceId, long time, DynamicPasswordCallback callback);

    /**
     * Answers synchronously with a String and no callback; LockManager returns null for an unknown
     * device.
     */
    String getFunctionalPassword(String deviceId, int type, long time, String extra);

    byte[] getTime(String deviceId, ICmdCallback callback);

    /**
     * LockManager answers false for a device with no session, which looks the same as a session
     * that returns false.
     */
    boolean isLoginAdmin(String deviceId);

    byte[] loadRecord(String deviceId, ICmdCallback callback);

    byte[] markRecordSaved(String deviceId, long time, ICmdCallback callback);

    byte[] modifyDyPassword(String deviceId, String password, String newPassword, ICmdCallback callback);

    byte[] modifyDyPasswordTime(String deviceId, String password, String start, String end, ICmdCallback callback);

    byte[] modifyKeyTime(String deviceId, int flag, String start, String end, ICmdCallback callback);

    byte[] modifyPasswordOfFlag(String deviceId, int flag, String password, ICmdCallback callback);

    byte[] modifyPasswordTimeOfFlag(String deviceId, int flag, String start, String end, ICmdCallback callback);

    byte[] onNewGateFound(String deviceId, ICmdCallback callback);

    byte[] playSoundSample(String deviceId, int sound, ICmdCallback callback);

    byte[] queryDeviceInfo(String deviceId, ICmdCallback callback);

    byte[] readUserList(String deviceId, boolean v20, ICmdCallback callback);

    byte[] registerFinger(String deviceId, int index, int step, int flag, String start, String end, ICmdCallback callback);

    byte[] registerRfCard(String deviceId, int index, int flag, String start, String end, ICmdCallback callback);

    byte[] removeUser(String deviceId, int slot, int type, ICmdCallback callback);

    byte[] removeUserByFlag(String deviceId, int flag, ICmdCallback callback);

    byte[] resetPassword(String deviceId, ICmdCallback callback);

    byte[] resetUser(String deviceId, int type, ICmdCallback callback);

    byte[] saveCreateAdminResult(String deviceId, boolean save, ICmdCallback callback);

    byte[] saveUser2Ble(String deviceId, int flag, ICmdCallback callback);

    /**
     * Listener registration is per device id; in LockManager a listener given for an unknown id is
     * dropped, not kept for later.
     */
    void setBatteryChangeListener(String deviceId, OnBatteryChangeListener callback);

    byte[] setCombinationUnlock(String deviceId, int value, ICmdCallback callback);

    /**
     * In LockManager, the only method here that creates a session for a device id it has not seen,
     * before handing over the payload.
     */
    boolean setDeviceData(String deviceId, byte[] payload);

    byte[] setDoorOpenSeconds(String deviceId, int value, ICmdCallback callback);

    /**
     * LockManager reports an unknown id to this callback as onFail(1), a different code from the
     * dynamic-password methods.
     */
    void setLockInfoChangeListener(String deviceId, ICmdCallback callback);

    byte[] setRetryTimes(String deviceId, int retryCount, ICmdCallback callback);

    byte[] setWarnLeftDays(String deviceId, int days, ICmdCallback callback);

    byte[] syncTime(String deviceId, long time, ICmdCallback callback);

    void unregisterLockInfoChangeListener(String deviceId);

    byte[] xuzuCommand(String deviceId, String data, ICmdCallback callback);
}
