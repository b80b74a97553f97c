package com.ch.sdk.command;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.KeepEventCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;

/**
 * Per-device lock command API. Apart from a few notification methods, each call takes the device
 * id first and returns the encoded command frame, or a result value.
 */
public interface LockApi {
    /**
     * The parameter names do not match how LockManager uses them. Its implementation passes the
     * three ints and the byte[] to the session in this positional order.
     */
    byte[] sendRawCommand(String cmdBody, int value, int flag, int length, byte[] callback, ICmdCallback packet);

    /**
     * The last argument is the callback that reports success or failure. LockManager reports an
     * unknown device through it with code 5.
     */
    byte[] generateDynamicPassword(String context, int slot, long name, long checksum, long timestamp, DynamicPasswordCallback start);

    byte[] readPasswordCount(String deviceId, int handle, ICmdCallback callback);

    byte[] registerTimedKey(String deviceId, long handle, int slot, String password, int cardData, int valid, int cipher, int effectiveTime, int cycleType, int auth, ICmdCallback method, KeepEventCallback command);

    byte[] startListeningCommand(String deviceId, EventCallback config, ICmdCallback callback);

    byte[] getUserInfo(String deviceId, ICmdCallback messageID);

    byte[] queryPassword(String username, String password, ICmdCallback callback);

    byte[] setCredentials(String cardID, String cardData, String reader, ICmdCallback callback);

    byte[] sendBlock(String deviceId, boolean offset, int block, byte[] password, ICmdCallback callback);

    byte[] startEventCommand(String id, boolean name, EventCallback event, ICmdCallback callback);

    byte[] setEnabled(String deviceId, boolean status, ICmdCallback callback);

    byte[] addPasswordUser(String deviceId, int slot, String password, String cardData, String reader, ICmdCallback callback);

    byte[] autoCreateAdminDone(String cmdMessage, int status, ICmdCallback callback);

    byte[] loadRecordAt(String deviceId, int recNo, ICmdCallback callback);

    byte[] buildCommand(String deviceId, ICmdCallback callback);

    byte[] getLockStatus(String deviceId, ICmdCallback callback);

    /**
     * Has no return value and no callback, so the caller gets no confirmation.
     */
    void cancel(String deviceId);

    byte[] cancelAddUser(String cmdMessage, ICmdCallback callback);

    byte[] cancelOperation(String cmdMessage);

    byte[] clearData(String deviceId, int handle, long timestamp, ICmdCallback callback);

    byte[] deletePasswordUser(String deviceId, String accessId, int userType, ICmdCallback callback);

    byte[] dynamicPasswordCtrl(String deviceId, int authMode, boolean expireTime, ICmdCallback authId);

    byte[] gateDoConfig(String deviceId, String payload, ICmdCallback callback);

    byte[] gateSetPassword(String deviceId, String password, ICmdCallback callback);

    byte[] gateSetSSID(String deviceId, String ssid, ICmdCallback callback);

    /**
     * Results arrive only through the callback; nothing is returned synchronously.
     */
    void get1TimePassword(String deviceId, long timeout, DynamicPasswordCallback callback);

    String getFunctionalPassword(String deviceId, int checksum, long timestamp, String address);

    byte[] getTime(String deviceId, ICmdCallback callback);

    /**
     * Implementations may return false for unknown devices as well as for non-admin logins.
     */
    boolean isLoginAdmin(String deviceId);

    byte[] loadRecord(String deviceId, ICmdCallback recordId);

    byte[] markRecordSaved(String deviceId, long id, ICmdCallback callback);

    byte[] modifyDyPassword(String deviceId, String oldPd, String newPd, ICmdCallback callback);

    byte[] modifyDyPasswordTime(String cmdMessage, String oldCardId, String newCardId, String reason, ICmdCallback callback);

    byte[] modifyKeyTime(String deviceId, int index, String prevPassword, String newPassword, ICmdCallback callback);

    byte[] modifyPasswordOfFlag(String deviceId, int cardData, String cardId, ICmdCallback callback);

    byte[] modifyPasswordTimeOfFlag(String deviceId, int index, String valueList, String valueMap, ICmdCallback callback);

    byte[] onNewGateFound(String deviceId, ICmdCallback id);

    byte[] playSoundSample(String deviceId, int channel, ICmdCallback callback);

    byte[] queryDeviceInfo(String deviceId, ICmdCallback id);

    byte[] readUserList(String deviceId, boolean clear, ICmdCallback callback);

    byte[] registerFinger(String deviceId, int valid, int invalid, int type, String locator, String element, ICmdCallback command);

    byte[] registerRfCard(String deviceId, int password, int credentials, String type, String index, ICmdCallback callback);

    byte[] removeUser(String cmdMessage, int type, int index, ICmdCallback callback);

    byte[] removeUserByFlag(String deviceId, int index, ICmdCallback callback);

    byte[] resetPassword(String deviceId, ICmdCallback id);

    byte[] resetUser(String deviceId, int id, ICmdCallback callback);

    byte[] saveCreateAdminResult(String cmdMessage, boolean success, ICmdCallback callback);

    byte[] saveUser2Ble(String cmdMessage, int key, ICmdCallback callback);

    void setBatteryChangeListener(String deviceId, OnBatteryChangeListener callback);

    byte[] setCombinationUnlock(String deviceId, int enabled, ICmdCallback method);

    /**
     * Returns the session's result for the given data. In LockManager this call also registers the
     * device if it is new.
     */
    boolean setDeviceData(String deviceId, byte[] data);

    byte[] setDoorOpenSeconds(String deviceId, int enabled, ICmdCallback callback);

    /**
     * In LockManager, a missing session calls callback.onFail(1), so the callback must not be
     * null.
     */
    void setLockInfoChangeListener(String deviceId, ICmdCallback callback);

    byte[] setRetryTimes(String deviceId, int retryCount, ICmdCallback callback);

    byte[] setWarnLeftDays(String deviceId, int days, ICmdCallback callback);

    byte[] syncTime(String deviceId, long expiry, ICmdCallback callback);

    void unregisterLockInfoChangeListener(String deviceId);

    byte[] xuzuCommand(String deviceId, String context, ICmdCallback callback);
}
