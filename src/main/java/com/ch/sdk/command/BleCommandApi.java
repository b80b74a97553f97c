/*
 * Declares the operations a client runs against a connected lock. These are connection state, raw
 * writes, a battery listener, and command, query, setting, clear, enable, read, get, toggle, init,
 * start and stop requests, most of which take an ICmdCallback. Most request methods return a byte
 * array and many share a name, differing only in parameter lists, so Java picks the overload from
 * the static types of the arguments. Dynamic passwords are requested through a
 * DynamicPasswordCallback, while generateDynamicKey returns its result as a String.
 */
package com.ch.sdk.command;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.KeepEventCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;

/**
 * Operations on a connected lock.
 */
public interface BleCommandApi {
    void setBatteryChangeListener(OnBatteryChangeListener listener);

    boolean isConnected();

    boolean writeRawData(byte[] data);

    byte[] sendCommand(int mode, int cmd, int id, String name, String password, ICmdCallback callback);

    byte[] sendCommand(int mode, int date, int time, byte[] code, ICmdCallback cb);

    /**
     * A call with two int arguments and a callback binds here rather than to sendCommand(int,
     * long, ICmdCallback); the second argument must be long-typed to reach that overload.
     */
    byte[] sendCommand(int date, int time, ICmdCallback cb);

    byte[] sendCommand(int date, int time, String oldPwd, String newPwd, ICmdCallback cb);

    byte[] requestDynamicPasswordByTime(int id, long validFrom, long validTo, long stamp, DynamicPasswordCallback cb);

    byte[] sendCommand(int id, long stamp, ICmdCallback cb);

    byte[] sendCommand(int id, ICmdCallback cb);

    byte[] sendCommand(int id, String pwd, ICmdCallback cb);

    byte[] sendCommand(int id, String pwd1, String pwd2, ICmdCallback cb);

    byte[] sendCommand(int id, String pwd1, String pwd2, String pwd3, ICmdCallback cb);

    byte[] sendCommand(int id, boolean flag, ICmdCallback cb);

    byte[] sendCommand(long field1, int id, String name, int id1, int id2, int id3,
                       int id4, int page, int pageSize, ICmdCallback cb,
                       KeepEventCallback keepCallback);

    /**
     * This differs from sendCommand(int, ICmdCallback) only by the first parameter's type: an int
     * argument binds to the int overload, so only a long-typed value, for example one with an L
     * suffix, selects this one.
     */
    byte[] sendCommand(long type, ICmdCallback cb);

    byte[] sendCommand(long type, ICmdCallback cb, EventCallback cb1);

    byte[] sendCommand(long type, String name, int id1, int id2, int id3, int id4,
                       ICmdCallback cb);

    byte[] sendCommand(EventCallback ev, ICmdCallback cb);

    byte[] sendCommand(ICmdCallback callback);

    byte[] sendCommand(String code, int type, ICmdCallback callback);

    byte[] sendCommand(String code, ICmdCallback callback);

    byte[] sendCommand(String cmdType, String code, ICmdCallback cb);

    byte[] sendCommand(String cmdType, String code, String ds, ICmdCallback cb);

    byte[] sendCommand(boolean id, int type, byte[] code, ICmdCallback cb);

    byte[] sendCommand(boolean isV4, EventCallback ev, ICmdCallback cb);

    /**
     * A boolean first argument selects the boolean overloads; boolean never widens to a numeric
     * type, so no int or long overload can bind such a call.
     */
    byte[] sendCommand(boolean id, ICmdCallback callback);

    byte[] sendQuery(int type, ICmdCallback cb);

    byte[] sendQuery(int type, String code, String mode, ICmdCallback cb);

    /**
     * An int argument binds to sendQuery(int, ICmdCallback); a long-typed argument is needed to
     * reach this overload.
     */
    byte[] sendQuery(long type, ICmdCallback cb);

    byte[] sendQuery(ICmdCallback callback);

    byte[] sendQuery(String code, ICmdCallback cb);

    byte[] sendQuery(String cmdType, String code, ICmdCallback cb);

    byte[] sendQuery(boolean id, ICmdCallback callback);

    byte[] sendSetting(int cmdType, ICmdCallback callback);

    byte[] sendSetting(ICmdCallback callback);

    byte[] sendSetting(String code, ICmdCallback callback);

    byte[] sendSetting(boolean id, ICmdCallback callback);

    /**
     * Unlike the other clear overloads this one returns void rather than a byte array.
     */
    void sendClear(ICmdCallback callback);

    byte[] sendClear(int type, ICmdCallback callback);

    byte[] sendClear(String code, ICmdCallback callback);

    byte[] sendEnable(int type, ICmdCallback callback);

    byte[] sendEnable(ICmdCallback callback);

    byte[] sendEnable(String code, ICmdCallback callback);

    byte[] sendRead(int cmdType, ICmdCallback callback);

    byte[] sendRead(ICmdCallback callback);

    byte[] sendRead(String code, ICmdCallback callback);

    byte[] sendGet(int id, ICmdCallback callback);

    byte[] sendGet(ICmdCallback callback);

    byte[] sendToggle(int cmdType, ICmdCallback callback);

    byte[] sendToggle(ICmdCallback callback);

    byte[] sendInit(int cmdType, ICmdCallback callback);

    byte[] sendInit(ICmdCallback callback);

    byte[] sendStart(int cmdType, ICmdCallback callback);

    byte[] sendStop(int cmdType, ICmdCallback callback);

    byte[] resetPassword(String newPassword, ICmdCallback callback);

    String generateDynamicKey(int mode, long seed, String secret);

    void cancel();

    void unregisterLockInfoChangeListener();

    /**
     * Takes the validity as a single long and returns nothing, unlike
     * requestDynamicPasswordByTime, which takes a time range and returns a byte array.
     */
    void requestDynamicPassword(long validity, DynamicPasswordCallback callback);
}
