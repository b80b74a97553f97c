/*
 * Routes lock SDK calls and incoming link data to one DeviceSession per device id, held in a
 * single map. Sessions are created only by setDeviceData and setConnectState and removed only by
 * removeDevice, which closes the session before dropping it. Every other method looks the id up
 * first, so calls made before either setup method return null, false or nothing without reaching
 * any session. Data arriving from the device enters through handleCharacteristicChanged and
 * handleCharacteristicWrite, which feed the session's receive and handleResponse. Apart from the
 * lookup, the methods add no logic: arguments and callbacks reach the session unchanged.
 */
package com.ch.sdk.command;

import ch.ble.lib.utils.SdkLogger;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.KeepEventCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no static state besides the log tag, so each LockManager instance keeps its own
 * independent set of sessions.
 */
public final class LockManager implements LockApi {
    // Sessions keyed by device id
    private Map<String, DeviceSession> devices = new HashMap();
    private static final String TAG = "ChManage";

    private void log(String msg) {
        SdkLogger.logInfo(TAG, msg);
    }

    /**
     * Drops the payload without any signal when the id has no session, so data arriving before
     * setDeviceData or setConnectState, or after removeDevice, is lost rather than buffered.
     */
    private void dispatch(String key, byte[] payload) {
        DeviceSession session = this.devices.get(key);
        if (session == null) {
            return;
        }
        session.receive(payload);
    }

    /**
     * Entry point for data changed on the device side; it relies on dispatch and so shares its
     * silent drop for unknown ids.
     */
    public void handleCharacteristicChanged(String deviceId, byte[] payload) {
        dispatch(deviceId, payload);
    }

    /**
     * Has no return value to signal a missing session, so it reports one as onFail(5) on the
     * callback instead; a null callback is tolerated and the call then simply does nothing. Not
     * declared in LockApi.
     */
    public void scheduleDynamicPassword(String deviceId, long now, long start, long end, DynamicPasswordCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            if (callback != null) {
                callback.onFail(5);
            }
            return;
        } else {
            session.scheduleDynamicPassword(now, start, end, callback);
        }
        return;
    }

    /**
     * Follows the same unknown-device rule as scheduleDynamicPassword: code 5 on a non-null
     * callback, nothing otherwise. Not declared in LockApi.
     */
    public void fetchDynamicPassword(String deviceId, long time, DynamicPasswordCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            if (callback != null) {
                callback.onFail(5);
            }
            return;
        } else {
            session.fetchDynamicPassword(time, callback);
        }
        return;
    }

    @Override
    public byte[] setDoorOpenSeconds(String deviceId, int value, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setDoorOpenSeconds(value, callback);
        }
        return result;
    }

    @Override
    public byte[] setRetryTimes(String deviceId, int value, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setRetryTimes(value, callback);
        }
        return result;
    }

    @Override
    public byte[] setWarnLeftDays(String deviceId, int value, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setWarnLeftDays(value, callback);
        }
        return result;
    }

    @Override
    public byte[] setCombinationUnlock(String deviceId, int value, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setCombinationUnlock(value, callback);
        }
        return result;
    }

    /**
     * The slot, password, start and end values are passed to the session unchanged; any validation
     * happens there.
     */
    @Override
    public byte[] addPasswordUser(String deviceId, int slot, String password, String start, String end, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.addPasswordUser(slot, password, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] autoCreateAdminDone(String deviceId, int value, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.autoCreateAdminDone(value, callback);
        }
        return result;
    }

    @Override
    public void cancel(String deviceId) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            return;
        } else {
            session.cancel();
        }
        return;
    }

    @Override
    public byte[] cancelAddUser(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.cancelAddUser(callback);
        }
        return result;
    }

    @Override
    public byte[] cancelOperation(String deviceId) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.cancelOperation();
        }
        return result;
    }

    @Override
    public byte[] clearData(String deviceId, int type, long time, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.clearData(type, time, callback);
        }
        return result;
    }

    /**
     * Not declared in LockApi, so callers need a LockManager reference to reach it; unknown ids
     * still give null.
     */
    public byte[] createAdmin(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.createAdmin(callback);
        }
        return result;
    }

    @Override
    public byte[] deletePasswordUser(String deviceId, String password, int type, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.deletePasswordUser(password, type, callback);
        }
        return result;
    }

    @Override
    public byte[] dynamicPasswordCtrl(String deviceId, int value, boolean on, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.dynamicPasswordCtrl(value, on, callback);
        }
        return result;
    }

    /**
     * Also absent from LockApi; it follows the same null-for-unknown rule.
     */
    public byte[] readAdminList(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.readAdminList(callback);
        }
        return result;
    }

    @Override
    public byte[] gateDoConfig(String deviceId, String data, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.gateDoConfig(data, callback);
        }
        return result;
    }

    @Override
    public byte[] gateSetPassword(String deviceId, String data, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.gateSetPassword(data, callback);
        }
        return result;
    }

    @Override
    public byte[] gateSetSSID(String deviceId, String data, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.gateSetSSID(data, callback);
        }
        return result;
    }

    @Override
    public void get1TimePassword(String deviceId, long time, DynamicPasswordCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            if (callback != null) {
                callback.onFail(5);
            }
            return;
        } else {
            session.get1TimePassword(time, callback);
        }
        return;
    }

    @Override
    public String getFunctionalPassword(String deviceId, int type, long time, String extra) {
        DeviceSession session = this.devices.get(deviceId);
        String result = null;
        if (session == null) {
            return null;
        } else {
            result = session.getFunctionalPassword(type, time, extra);
        }
        return result;
    }

    @Override
    public byte[] getTime(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.getTime(callback);
        }
        return result;
    }

    @Override
    public boolean isLoginAdmin(String deviceId) {
        DeviceSession session = this.devices.get(deviceId);
        boolean result = false;
        if (session == null) {
            return false;
        } else {
            result = session.isLoginAdmin();
        }
        return result;
    }

    @Override
    public byte[] loadRecord(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.loadRecord(callback);
        }
        return result;
    }

    @Override
    public byte[] markRecordSaved(String deviceId, long time, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.markRecordSaved(time, callback);
        }
        return result;
    }

    @Override
    public byte[] modifyDyPassword(String deviceId, String password, String newPassword, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.modifyDyPassword(password, newPassword, callback);
        }
        return result;
    }

    @Override
    public byte[] modifyDyPasswordTime(String deviceId, String password, String start, String end, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.modifyDyPasswordTime(password, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] modifyKeyTime(String deviceId, int flag, String start, String end, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.modifyKeyTime(flag, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] modifyPasswordOfFlag(String deviceId, int flag, String password, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.modifyPasswordOfFlag(flag, password, callback);
        }
        return result;
    }

    @Override
    public byte[] modifyPasswordTimeOfFlag(String deviceId, int flag, String start, String end, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.modifyPasswordTimeOfFlag(flag, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] onNewGateFound(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.onNewGateFound(callback);
        }
        return result;
    }

    @Override
    public byte[] playSoundSample(String deviceId, int sound, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.playSoundSample(sound, callback);
        }
        return result;
    }

    @Override
    public byte[] queryDeviceInfo(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.queryDeviceInfo(callback);
        }
        return result;
    }

    @Override
    public byte[] readUserList(String deviceId, boolean v20, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.readUserList(v20, callback);
        }
        return result;
    }

    @Override
    public byte[] registerFinger(String deviceId, int index, int step, int flag, String start, String end, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.registerFinger(index, step, flag, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] registerRfCard(String deviceId, int index, int flag, String start, String end, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.registerRfCard(index, flag, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] removeUser(String deviceId, int slot, int type, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.removeUser(slot, type, callback);
        }
        return result;
    }

    @Override
    public byte[] removeUserByFlag(String deviceId, int flag, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.removeUserByFlag(flag, callback);
        }
        return result;
    }

    @Override
    public byte[] resetPassword(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            // Besides setConnectState, the only forwarding call that also passes the device id to
            // the session.
            result = session.resetPassword(deviceId, callback);
        }
        return result;
    }

    @Override
    public byte[] resetUser(String deviceId, int type, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.resetUser(type, callback);
        }
        return result;
    }

    @Override
    public byte[] saveCreateAdminResult(String deviceId, boolean save, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.saveCreateAdminResult(save, callback);
        }
        return result;
    }

    @Override
    public byte[] saveUser2Ble(String deviceId, int flag, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.saveUser2Ble(flag, callback);
        }
        return result;
    }

    @Override
    public void setBatteryChangeListener(String deviceId, OnBatteryChangeListener callback) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            return;
        } else {
            session.setBatteryChangeListener(callback);
        }
        return;
    }

    @Override
    public boolean setDeviceData(String deviceId, byte[] payload) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            // First data for this device: create its session
            session = new DeviceSession(deviceId);
            this.devices.put(deviceId, session);
        }
        return session.setDeviceData(payload);
    }

    @Override
    public void setLockInfoChangeListener(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            callback.onFail(1);
        } else {
            session.setLockInfoChangeListener(callback);
        }
        return;
    }

    @Override
    public byte[] syncTime(String deviceId, long time, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.syncTime(time, callback);
        }
        return result;
    }

    @Override
    public void unregisterLockInfoChangeListener(String deviceId) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            return;
        } else {
            session.unregisterLockInfoChangeListener();
        }
        return;
    }

    @Override
    public byte[] xuzuCommand(String deviceId, String data, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.xuzuCommand(data, callback);
        }
        return result;
    }

    /**
     * Not in LockApi; the time, password and four integers go, in the same order, to the session's
     * addKeyWithSchedule, whose bytes are returned.
     */
    public byte[] buildAddRfCmd(String deviceId, long time, String password, int createMode, int lockType, int sysData, int floorData, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.addKeyWithSchedule(time, password, createMode, lockType, sysData, floorData, callback);
        }
        return result;
    }

    /**
     * Counterpart to handleCharacteristicChanged for write results: it calls handleResponse rather
     * than receive and does its own lookup instead of using dispatch, with the same silent drop
     * for unknown ids.
     */
    public void handleCharacteristicWrite(String deviceId, byte[] payload) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            return;
        } else {
            session.handleResponse(payload);
        }
        return;
    }

    @Override
    public byte[] getLockStatus(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.getLockStatus(callback);
        }
        return result;
    }

    /**
     * Takes only an EventCallback and no ICmdCallback, so a failure can reach the caller only
     * through the session's handling of that event callback or a null return.
     */
    public byte[] subscribeEvents(String deviceId, EventCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.subscribeEvents(callback);
        }
        return result;
    }

    /**
     * The password argument is handed to the session's removeUserByName as its only value besides
     * the callback.
     */
    public byte[] buildScheduledCmd(String deviceId, String password, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.removeUserByName(password, callback);
        }
        return result;
    }

    /**
     * Creates a session on demand, even when connected is false, so calling this first is enough
     * for later commands to reach a session. Both the id and the flag go to the session's
     * setDebugEnabled.
     */
    public void setConnectState(String deviceId, boolean connected) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            session = new DeviceSession(deviceId);
            this.devices.put(deviceId, session);
        }
        session.setDebugEnabled(deviceId, connected);
        return;
    }

    @Override
    public byte[] buildCommand(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.getLockSettings(callback);
        }
        return result;
    }

    @Override
    public byte[] loadRecordAt(String deviceId, int index, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.loadRecordAt(index, callback);
        }
        return result;
    }

    /**
     * The ICmdCallback and EventCallback reach the session in the same order they are received
     * here.
     */
    public byte[] sendCommandWithEvent(String deviceId, long time, ICmdCallback callback, EventCallback event) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.sendCommandWithEvent(time, callback, event);
        }
        return result;
    }

    /**
     * Forwards id and value to the session's setPasswordRange; not declared in LockApi.
     */
    public byte[] updateConfig(String deviceId, int id, int value, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setPasswordRange(id, value, callback);
        }
        return result;
    }

    /**
     * Forwards the time to the session's setLockTime; not declared in LockApi.
     */
    public byte[] buildResetUserCmd(String deviceId, long time, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setLockTime(time, callback);
        }
        return result;
    }

    /**
     * The address and data array go to the session's writeData as given.
     */
    public byte[] writeData(String deviceId, int address, byte[] data, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.writeData(address, data, callback);
        }
        return result;
    }

    @Override
    public byte[] setCredentials(String deviceId, String name, String password, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setCredentials(name, password, callback);
        }
        return result;
    }

    @Override
    public byte[] queryPassword(String deviceId, String adminPassword, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.queryPassword(adminPassword, callback);
        }
        return result;
    }

    @Override
    public byte[] readPasswordCount(String deviceId, int slot, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.readPasswordCount(slot, callback);
        }
        return result;
    }

    @Override
    public byte[] sendRawCommand(String deviceId, int n, int enable, int slaveId, byte[] token, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.sendRawCommand(n, enable, slaveId, token, callback);
        }
        return result;
    }

    @Override
    public byte[] startEventCommand(String deviceId, boolean v20, EventCallback event, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.startEventCommand(v20, event, callback);
        }
        return result;
    }

    @Override
    public byte[] startListeningCommand(String deviceId, EventCallback event, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.startListeningCommand(event, callback);
        }
        return result;
    }

    @Override
    public byte[] setEnabled(String deviceId, boolean on, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.setEnabled(on, callback);
        }
        return result;
    }

    /**
     * Unknown devices get onFail(5) on the callback and a null return.
     */
    @Override
    public byte[] generateDynamicPassword(String deviceId, int mode, long now, long start, long end, DynamicPasswordCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            if (callback != null) {
                callback.onFail(5);
            }
            return null;
        } else {
            result = session.generateDynamicPassword(mode, now, start, end, callback);
        }
        return result;
    }

    @Override
    public byte[] registerTimedKey(String deviceId, long time, int type, String name, int start, int end, int loopDays, int allowNum, int keyId, int pwdSrc, ICmdCallback callback, KeepEventCallback keep) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.registerTimedKey(time, type, name, start, end, loopDays, allowNum, keyId, pwdSrc, callback, keep);
        }
        return result;
    }

    @Override
    public byte[] getUserInfo(String deviceId, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.getUserInfo(callback);
        }
        return result;
    }

    @Override
    public byte[] sendBlock(String deviceId, boolean on, int type, byte[] period, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.sendBlock(on, type, period, callback);
        }
        return result;
    }

    /**
     * Not in LockApi; the address and header array go to the session's writeBlock in the order
     * received.
     */
    public byte[] writeBlock(String deviceId, int address, byte[] header, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.writeBlock(address, header, callback);
        }
        return result;
    }

    /**
     * Not in LockApi; length and crc go to the session's readBlock unchecked, so zero or negative
     * values are left to the session.
     */
    public byte[] readBlock(String deviceId, int length, int crc, ICmdCallback callback) {
        DeviceSession session = this.devices.get(deviceId);
        byte[] result = null;
        if (session == null) {
            return null;
        } else {
            result = session.readBlock(length, crc, callback);
        }
        return result;
    }

    /**
     * Ignores unknown ids. For a known one, close runs before the entry is dropped; afterwards
     * commands for this id return null until setDeviceData or setConnectState creates a new
     * session.
     */
    public void removeDevice(String deviceId) {
        DeviceSession session = this.devices.get(deviceId);
        if (session == null) {
            return;
        } else {
            session.close();
            this.devices.remove(deviceId);
        }
        return;
    }
}
