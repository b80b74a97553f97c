/*
 * Acts as the app-facing front of a Bluetooth LE lock SDK: most public operations check their
 * address and arguments, ask LockManager (mChManage) to build command bytes, and pass them to
 * write. write sends them through BleManager on the fixed fff0 service and fff1 characteristic,
 * while the OTA calls use a separate service through writeOta. Command results come back through
 * the ICmdCallback or DynamicPasswordCallback handed to LockManager, or to event objects built
 * with this client. Connection changes reach listeners held in mWeakMapListener through
 * onConnectChange. init must run before getClient or connect, since both read the static mContext
 * it stores.
 */
package com.ch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import app.ble.BleManager;

import ch.ble.lib.listener.OnBleConnectChangedListener;
import ch.ble.lib.listener.OnBluetoothStateChangedListener;
import ch.ble.lib.listener.OnConnectResultCallback;
import ch.ble.lib.listener.ScanListener;
import ch.ble.lib.scan.ScanOption;
import ch.ble.lib.utils.BluetoothUtils;
import ch.ble.lib.utils.SdkLogger;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;
import com.ch.sdk.command.LockManager;
import com.ch.sdk.transport.ResultCallback;
import com.ch.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * 默认的 Write Characteristic uuid 是: 0000fff1-0000-1000-8000-00805f9b34fb
 */
public final class ChSdkClient implements ResultCallback, IChSdkClient {

    /**
     * Application context stored by init and shared by every client instance, including ones made
     * through ClientHolder. connect reads it for the Bluetooth service and the adapter checks, and
     * it stays null until init runs.
     */
    private static Context mContext;
    /**
     * 是否需要断开连接的回调
     */
    boolean isNeedDisconnectCallback;
    /**
     * Holds only the client made by getClient. ClientHolder keeps its own separate instance.
     */
    private static volatile ChSdkClient mClient;

    /**
     * Write type passed unchanged to every BleManager.write call, from both write and writeOta.
     */
    public static final int CH_WRITE_TYPE = 1;
    /**
     * These strings are parsed into OTA_SERVICE_uuid and OTA_WRITE_uuid, which writeOta uses.
     * UUID.fromString accepts either letter case, so the mixed case across these constants changes
     * nothing.
     */
    public static final String OTA_SERVICE_UUID = "02F00000-0000-0000-0000-00000000DD95";
    public static final String OTA_WRITE_UUID = "02F00000-0000-0000-0000-00000000DD96";
    public static final String OTA_NOTIFY_UUID = "02f00000-0000-0000-0000-00000000dd97";

    /**
     * Service and characteristic that every regular command is written to. They hold the same
     * values as CH_SERVICE_UUID and CH_WRITE_UUID.
     */
    private UUID SERVICE_uuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private UUID WRITE_uuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    public static final String CH_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CH_WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    private UUID OTA_SERVICE_uuid = UUID.fromString(OTA_SERVICE_UUID);
    private UUID OTA_WRITE_uuid = UUID.fromString(OTA_WRITE_UUID);
    /**
     * Notify listener built once per client instance, with a back reference to this client.
     */
    final ch.ble.lib.listener.OnCharacteristicChangedListener mBleCharacteristicChangedListener =
            new ChannelNotifyListener(this);
    /**
     * Set once in the constructor. Nearly every operation uses it to build the bytes that write or
     * writeOta sends.
     */
    LockManager mChManage;

    /**
     * The outer key is the MAC with its colons removed, read as hex: 00:00:00:00:01:0A and
     * 00:00:00:00:01:0a both map to 266. The inner key is the int a listener was registered under.
     * An address with non-hex characters makes Long.parseLong throw NumberFormatException.
     */
    private LongSparseArray<SparseArray<OnBleConnectChangedListener>> mWeakMapListener; //强引用 map

    /**
     * Keeps the application context, not the passed one. It must run before getClient, which
     * otherwise builds the client with a null context.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Private, so instances come only from getClient or ClientHolder. Each instance gets its own
     * LockManager and listener map, and BleManager.init is called again for every instance
     * created.
     */
    private ChSdkClient(Context context) {
        BleManager.init(context);
        mChManage = new LockManager();
        mWeakMapListener = new LongSparseArray<>();
    }

    /**
     * Double-checked locking on the volatile mClient, so no thread sees a client before its
     * construction completes.
     */
    public static ChSdkClient getClient() {
        if (mClient == null) {
            synchronized (ChSdkClient.class) {
                if (mClient == null) {
                    mClient = new ChSdkClient(mContext);
                }
            }
        }
        return mClient;
    }

    /**
     * A second listener under the same key replaces the first, so one key holds at most one
     * listener per address.
     */
    private void addConnectListener(int hashCode, OnBleConnectChangedListener listener, SparseArray<OnBleConnectChangedListener> list) {
        list.put(hashCode, listener);
    }

    /**
     * Starts the auto-create-admin flow. All arguments are captured in an AutoCreateAdminStep
     * under tag 242, the same value as the 0xf2 used by authAdmin and createAdmin. subscribeEvents
     * then builds the bytes for it, and write sends them.
     */
    private void autoCreateAdminStart(String address, long timeStamp, int type, String name, int startTime, int endTime, int loopDays, int allowNum, int keyId, int pwdSrc, ICmdCallback cback) {
        if (mChManage != null) {
            byte[] cmd = mChManage.subscribeEvents(address,
                    new AutoCreateAdminStep(this, 242,
                            address, timeStamp, type, name, startTime, endTime, loopDays, allowNum, keyId, pwdSrc, cback));
            write(address, cmd);
        }
    }

    /**
     * Builds the cancel command for a user-list read, using the same is20 flag as the read itself,
     * and writes it.
     */
    private void cancelReqUserList(String address, boolean is20, ICmdCallback cback) {
        write(address, mChManage.setEnabled(address, is20, cback));
    }

    /**
     * Rejects a null or empty address first, then any string
     * BluetoothAdapter.checkBluetoothAddress refuses, which requires upper-case hex pairs
     * separated by colons. Both cases throw instead of reaching a callback, so a lower-case
     * address fails here even though the listener map accepts it.
     */
    private void checkAddressValid(String address) {

        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException(" address is not null");
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IllegalArgumentException("无效的 address,格式：xx:xx:xx:xx:xx:xx");
        }
    }

    /**
     * Wraps the single callback in a one-element list for ConnectResultDispatcher, which also
     * receives this client. The connection itself is started by BleManager.
     */
    private void connectDevice(BluetoothDevice device, OnConnectResultCallback cback) {
        ArrayList<OnConnectResultCallback> list = new ArrayList<>(1);
        list.add(cback);
        BleManager.getInstance().connect(device, new ConnectResultDispatcher(this, list));
    }

    /**
     * removeUser checks the address and forwards here. userId and key go to LockManager without
     * further checks.
     */
    private void deleteUser(String address, int userId, int key, ICmdCallback cback) {
        write(address, mChManage.removeUser(address, userId, key, cback));
    }

    /**
     * Unlike the other helpers, this writes nothing itself. It hands registerTimedKey a
     * KeepEventWriteCallback bound to this client and the address with tag 66, and does nothing if
     * mChManage is null.
     */
    final void doAutoCreateAdmin(String address, long timeStamp, int type, String name, int startTime, int endTime, int loopDays, int allowNum, int keyId, int pwdSrc, ICmdCallback cback) {
        if (mChManage != null) {
            mChManage.registerTimedKey(address, timeStamp, type, name, startTime, endTime, loopDays, allowNum, keyId, pwdSrc, cback, new KeepEventWriteCallback(this, 66, address));
        }
    }

    /**
     * The restore bytes come from queryPassword, given the admin password that restoreDevice
     * already validated.
     */
    private void doRestoreDevice(String addr, String pwd, ICmdCallback cback) {
        write(addr, mChManage.queryPassword(addr, pwd, cback));
    }

    private void doSaveCreateAdminResult(String address, boolean isOk, ICmdCallback cback) {
        write(address, mChManage.saveCreateAdminResult(address, isOk, cback));
    }

    private void dyPassCtrl(String address, int index, boolean state, ICmdCallback cback) {
        write(address, mChManage.dynamicPasswordCtrl(address, index, state, cback));
    }

    /**
     * Every log line from this class goes through SdkLogger under the tag ChSdkClient.
     */
    final void log(String content) {
        SdkLogger.logInfo("ChSdkClient", content);
    }

    private void modifyPassword(String address, String oldPass, String newPass, ICmdCallback cback) {
        write(address, mChManage.setCredentials(address, oldPass, newPass, cback));
    }

    /**
     * Delivers a connection change to every listener registered for the address. For example,
     * action 1 with reason 8 calls onDisconnected(address, 8) on each listener, while an action
     * other than 0, 1 or 2 calls nothing. The address is parsed without checkAddressValid, so
     * lower-case hex works here.
     */
    final void onConnectChange(String address, int action, int reason) {
        long numAddress = Long.parseLong(address.replace(":", ""), 16);
        SparseArray<OnBleConnectChangedListener> mapSparseArray = mWeakMapListener.get(numAddress);
        // A missing entry and an entry emptied by removeConnectListener are treated alike: the
        // change is only logged.
        if (mapSparseArray == null || mapSparseArray.size() == 0) {
            log("onConnectChange..... list is null" + address);
            return;
        }
        log(String.format("onConnectChange..... list size is %d , %s", mapSparseArray.size(), address));

        // A copy is told, so a listener that registers or removes listeners during its callback
        // shifts no entry, and one that throws leaves the others to be told.
        SparseArray<OnBleConnectChangedListener> listeners = mapSparseArray.clone();
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            OnBleConnectChangedListener listener = listeners.valueAt(i);
            if (listener != null) {
                log(String.format("onConnectChange..... listener   %s", listener.getClass()));
                try {
                    // 0: 已连接, 1: 已断开, 2: 连接超时
                    switch (action) {
                        case 0:
                            listener.onConnected(address);
                            break;
                        case 1:
                            listener.onDisconnected(address, reason);
                            break;
                        case 2:
                            listener.onConnectTimeout(address);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void queryOpenInfo(String address, ICmdCallback cback) {
        write(address, mChManage.getUserInfo(address, cback));
    }

    /**
     * Removes only the listener stored under hashCode. The inner array stays in the map even when
     * it becomes empty, and an unknown address or key changes nothing.
     */
    private void removeConnectListener(String sid, int hashCode) {
        long numAddress = Long.parseLong(sid.replace(":", ""), 16);
        SparseArray<OnBleConnectChangedListener> mapSparseArray = mWeakMapListener.get(numAddress);
        if (mapSparseArray == null || mapSparseArray.size() == 0) {
            return;
        }
        mapSparseArray.remove(hashCode);
    }

    private void reqAddUser(String address, int i, ICmdCallback cback) {
        write(address, mChManage.readPasswordCount(address, i, cback));
    }

    private void reqCancelAddUser(String address, ICmdCallback cback) {
        write(address, mChManage.cancelAddUser(address, cback));
    }

    private void reqCancelOpenDoorRecord(String address, ICmdCallback cback) {
        write(address, mChManage.getLockStatus(address, cback));
    }

    /**
     * The open-door command is tied to a ResetUserEvent under tag 0xba that carries expTime and
     * the callback. When sendCommandWithEvent returns null, nothing is written.
     */
    private void reqOpenDoor(String address, long expTime, ICmdCallback cback) {
        if (mChManage != null) {
            byte[] cmd = mChManage.sendCommandWithEvent(address, expTime, cback, new ResetUserEvent(this, 0xba, address, expTime, cback));
            if (cmd != null) {
                write(address, cmd);
            }
        }
    }

    /**
     * startListeningCommand receives both a CommandEventCallback under tag 0xaf, bound to this
     * client, and the plain callback. The bytes it returns are written as usual.
     */
    private void reqOpenDoorRecord(String address, ICmdCallback cback) {
        write(address, mChManage.startListeningCommand(address, new CommandEventCallback(this, 0xaf, address, cback), cback));
    }

    private void reqPlaySoundSample(String address, int sound, ICmdCallback cback) {
        write(address, mChManage.playSoundSample(address, sound, cback));
    }

    private void reqSwitchAdmin(String address, int n, int enable, int slaveId, byte[] userToken, ICmdCallback cback) {
        write(address, mChManage.sendRawCommand(address, n, enable, slaveId, userToken, cback));
    }

    /**
     * A ReadUserListEvent under tag 0xae keeps is20 and the callback for the read. A null command
     * sends nothing.
     */
    private void reqUserList(String address, boolean is20, ICmdCallback cback) {
        byte[] cmd = mChManage.startEventCommand(address, is20, new ReadUserListEvent(this, 0xae, address, is20, cback), cback);
        if (cmd != null) {
            write(address, cmd);
        }
    }

    /**
     * setAOM supplies period as four bytes in the order start hour, start minute, end hour, end
     * minute.
     */
    private void setAlwaysOpen(String address, boolean on, int tempType, byte[] period, ICmdCallback cback) {
        write(address, mChManage.sendBlock(address, on, tempType, period, cback));
    }

    /**
     * setBleOpenType lands here, and the bytes come from loadRecordAt with configType.
     */
    private void setConfig(String add, int configType, ICmdCallback cback) {
        write(add, mChManage.loadRecordAt(add, configType, cback));
    }

    private void setDoorOpenSecond(String address, int relaySeconds, ICmdCallback cback) {
        write(address, mChManage.setDoorOpenSeconds(address, relaySeconds, cback));
    }

    private void setErrorRetryTimes(String address, int times, ICmdCallback cback) {
        write(address, mChManage.setRetryTimes(address, times, cback));
    }

    private void setGroupOpenLock(String address, int mode, ICmdCallback cback) {
        write(address, mChManage.setCombinationUnlock(address, mode, cback));
    }

    private void setTime(String address, long time, ICmdCallback cback) {
        write(address, mChManage.syncTime(address, time, cback));
    }

    /**
     * The single send path for regular commands. A null cmd is dropped without any callback
     * firing, and the result of BleManager.write is discarded.
     */
    final void write(String address, byte[] cmd) {
        if (cmd == null) {
            return;
        }
        BleManager.getInstance().write(address, SERVICE_uuid, WRITE_uuid, cmd, CH_WRITE_TYPE);
    }

    /**
     * OTA send path: returns false for a null cmd and otherwise the result of BleManager.write.
     * The otaCmd methods turn a false into ERROR_CODE_DISCONNECTED.
     */
    private boolean writeOta(String add, byte[] cmd) {
        if (cmd == null) {
            return false;
        }
        return BleManager.getInstance().write(add, OTA_SERVICE_uuid, OTA_WRITE_uuid, cmd, CH_WRITE_TYPE);
    }


    /**
     * 添加指定用户（密碼组用户）
     *
     * @param address   蓝牙mac地址
     * @param userId    索引值，上位机随机生成不与其它组的用户id相同即可
     * @param password  6位密码
     * @param startTime 开始时间 yyyyMMddHH ,如 2019101013 （表示2019年10月10日13点开始有效）
     * @param endTime   结束时间 yyyyMMddHH ,如 2019101114 （表示2019年10月11日14点结束这个密码有效）
     * @param cback     回调结果接口
     */
    @Override
    public final void addPasswordUser(String address, int userId, String password, String startTime, String endTime, ICmdCallback cback) {
        // The password is checked before the address. A rejected password therefore reports
        // through cback even when the address is also bad, while a bad address with a good
        // password throws.
        if (!Utils.isValidPassword6(password)) {
            cback.onFail(ChErrorCode.ERROR_CODE_PARAMETER_INVALID);
            return;
        }
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.addPasswordUser(address, userId, password, startTime, endTime, cback));
        }
    }


    /**
     * 添加指定用户
     *
     * @param address   mac 地址
     * @param type      用户类型
     * @param userId    用户id
     * @param startTime 设置 起始时间
     * @param endTime   设置 结束时间
     * @param cback     回调结果接口
     */
    @Override
    public final void addUser(String address, int type, int userId, byte[] startTime, byte[] endTime, ICmdCallback cback) {

        if ((type & 0x70) != 0) {
            Utils.checkAddTempUserInfoIsValid(type, userId, startTime, endTime);
        }
    }


    /**
     * 权限管理员认证
     *
     * @param address  设备蓝牙地址
     * @param password 权限管理员密码
     * @param callback 结果回调接口
     */
    @Override
    public void authAdmin(String address, String password, ICmdCallback callback) {
        // A password that Utils.isValidPassword rejects throws IllegalArgumentException instead of
        // calling back. An accepted one goes to the private overload with adminCmd 1.
        checkAddressValid(address);
        if (!Utils.isValidPassword(password)) {
            throw new IllegalArgumentException("密码格式不对,必须为8位数字的密码");
        }
        authAdmin(address, password, 1, callback);
    }

    /**
     * 自动创建组用户,无需发送添加用户指令
     */
    @Override
    public void autoCreateAdmin(String address, long timeStamp, int type, String name, int startTime, int endTime, int loopDays, int allowNum, int keyId, int pwdSrc, ICmdCallback callback) {
        checkAddressValid(address);
        // Only types 208 through 212 pass. Any other type reports ERROR_CODE_PARAMETER_INVALID if
        // a callback exists and sends nothing, while a bad address has already thrown above.
        if (type != 208 &&
                type != 209 &&
                type != 210 &&
                type != 211 &&
                type != 212) {

            if (callback != null) {
                callback.onFail(ChErrorCode.ERROR_CODE_PARAMETER_INVALID);
            }
            return;
        }

        autoCreateAdminStart(address, timeStamp, type, name, startTime, endTime, loopDays, allowNum, keyId, pwdSrc, callback);
    }

    /**
     * 自动创建组用户,无需发送添加用户指令
     */
    @Override
    public void autoCreateAdminDone(String address, int pwdSrc, ICmdCallback callback) {

        // No address check happens in this step. It subscribes an AutoCreateAdminEvent under tag
        // 242 carrying pwdSrc and the callback, then writes the result.
        if (mChManage != null) {
            byte[] cmd = mChManage.subscribeEvents(address, new AutoCreateAdminEvent(this, 242, address, pwdSrc, callback));
            write(address, cmd);
        }

    }


    /**
     * 停止/终止 操作
     */
    @Override
    public void cancel(String address) {
        // Hands the cancel to LockManager only. Unlike cancelOperation, nothing is written to the
        // device, and the address is not checked.
        mChManage.cancel(address);
    }


    /**
     * 取消正在执行的 添加用户的操作
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public final void cancelAddUser(String address, ICmdCallback callback) {
        checkAddressValid(address);
        reqCancelAddUser(address, callback);
    }


    /**
     * 取消和指定设备的连接
     *
     * @param address 设备的蓝牙地址
     */
    @Override
    public boolean cancelConnection(String address) {
        boolean connected = isConnected(address);
        if (!connected) {
            // 还没有建立连接
            disconnect(address);
        }
        return !connected;
    }


    /**
     * 取消（各种）操作
     */
    @Override
    public void cancelOperation(String address) {
        // Writes the cancel command from LockManager, which takes no callback, so no result is
        // reported back through this call.
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.cancelOperation(address));
        }
    }


    /**
     * 取消开门记录
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public final void cancelReadUnLockRecord(String address, ICmdCallback callback) {
        checkAddressValid(address);
        reqCancelOpenDoorRecord(address, callback);
    }


    /**
     * 取消查看用户列表的操作
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public final void cancelReadUserList(String address, boolean is20, ICmdCallback callback) {
        checkAddressValid(address);
        cancelReqUserList(address, is20, callback);
    }


    /**
     * 请求用户打开手机蓝牙
     */
    public void checkAndRequestEnableBluetooth(ch.ble.lib.listener.OnEnableBluetoothListener listener) {
        // Only registers the listener with addOnceStateListener. Any prompt or later callback is
        // up to BleManager.
        BleManager.getInstance().addOnceStateListener(listener);
    }


    /**
     * 清空设备内的数据或者消息
     */
    @Override
    public void clearData(String addr, int type, long pwd, ICmdCallback cback) {
        checkAddressValid(addr);
        // type and pwd go to LockManager without further checks.
        write(addr, mChManage.clearData(addr, type, pwd, cback));
    }

    /**
     * 连接指定的设备,在操作其它设备之前，必须调用此方法
     *
     * @param address  设备的蓝牙地址
     * @param callback 连接回调
     */
    public void connect(String address, OnConnectResultCallback callback) {
        // An invalid address throws before the adapter is touched, so no callback fires for it.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IllegalArgumentException("无效的 address,格式：xx:xx:xx:xx:xx:xx");
        }

        // mContext must already be set by init. A missing adapter reports onDisconnected with
        // 10001, the same code the BluetoothDevice overload uses when BLE is unsupported.
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (null == adapter) {
            if (callback != null) {
                callback.onDisconnected(address, 10001);
            }
            return;
        }
        // getRemoteDevice builds a device object from the address alone. The overload then runs
        // the enabled and support checks.
        BluetoothDevice rDevice = adapter.getRemoteDevice(address);

        connect(rDevice, callback);
    }

    /**
     * 创建并添加一个管理员
     *
     * @param address  设备蓝牙地址
     * @param keyId    id
     * @param password 8位数字的管理员密码
     * @param callback 结果回调接口
     */
    @Override
    public void createAdmin(String address, long keyId, String password, int cardType, int flag, int startFactor, ICmdCallback callback) {
        // The checks mirror authAdmin. The private overload is then called with createMode 1.
        checkAddressValid(address);
        if (!Utils.isValidPassword(password)) {
            throw new IllegalArgumentException("密码格式不对,必须为8位数字的密码");
        }
        createAdmin(address, keyId, password, 1, cardType, flag, startFactor, callback);
    }


    /**
     * 生成动态密码(离线密码)
     *
     * @param address        设备蓝牙地址
     * @param currentTimeSec 当前时间,毫秒
     * @param startTime      开始时间，可以为空
     * @param endTime        结束时间
     * @param callback       结果回调接口
     */
    @Override
    public void createDynamicPassword(String address, long currentTimeSec, String startTime, String endTime, DynamicPasswordCallback callback) {
        checkAddressValid(address);

        // The order of checks decides the code. An empty endTime gives 1, an end below the fixed
        // bound 1577808000000 ms gives 7, and a start that converts to zero or less gives 7. A
        // window shorter than one hour gives 2.
        if (TextUtils.isEmpty(endTime)) {
            if (callback != null) {
                callback.onFail(1);
            }
            return;
        }

        long limitEnd = Utils.dateYmdHmToTimestamp(endTime);
        if (limitEnd < 1577808000000L) {
            if (callback != null) {
                callback.onFail(7);
            }
            return;
        }

        // With no start time, limitStart stays 0 and that 0 is passed to generateDynamicPassword.
        long limitStart = 0;
        int startFlag;
        if (TextUtils.isEmpty(startTime)) {
            startFlag = 0;
        } else {
            startFlag = 0x1;
            limitStart = Utils.dateYmdHmToTimestamp(startTime);
            if (limitStart <= 0) {
                if (callback != null) {
                    callback.onFail(7);
                }
                return;
            }
            // 1000 * 60 * 60 is 3600000 ms. A start at 10:00 with an end at 10:30 differs by
            // 1800000 and fails with 2.
            if ((limitEnd - limitStart) < (1000 * 60 * 60)) {
                if (callback != null) {
                    callback.onFail(2);
                }
                return;
            }
        }

        // 0x2 is always set and 0x1 is added when a start was given, so mode is 2 with only an end
        // and 3 with both.
        int mode = startFlag | 0x2;

        // Hours are read through Calendar in the default time zone. A start at 08:00 and an end at
        // 09:00 on a later day compare 8 with 9 and fail with 4.
        if (mode == 3) { // 同时指定了开始和结束时间时，两者的小时数必须相同
            Calendar i = Calendar.getInstance();
            i.setTimeInMillis(limitStart);

            int startHour = i.get(Calendar.HOUR_OF_DAY);

            i.setTimeInMillis(limitEnd);

            if (startHour != i.get(Calendar.HOUR_OF_DAY)) {
                if (callback != null) {
                    callback.onFail(4);
                }
                return;
            }
        }

        // The password comes back through callback, and nothing is written to the device here.
        mChManage.generateDynamicPassword(address, mode, currentTimeSec, limitStart, limitEnd, callback);
    }


    /**
     * 生成动态密码(离线密码)[8018]
     *
     * @param address        设备蓝牙地址
     * @param currentTimeSec 当前时间
     * @param startTime      开始时间
     * @param endTime        结束时间
     * @param callback       结果回调接口
     */

    @Override
    public void createDynamicPasswordNew8018(String address, long currentTimeSec, String startTime, String endTime, DynamicPasswordCallback callback) {

        // There is no address check and no null check on callback here, so a callback must be
        // passed. Both times are required: an empty endTime gives 1 and an empty startTime gives
        // 13.
        if (TextUtils.isEmpty(endTime)) {
            callback.onFail(1);
            return;
        }

        if (TextUtils.isEmpty(startTime)) {
            callback.onFail(13);
            return;
        }

        long limitStart = Utils.dateYmdHmToTimestamp(startTime);
        long limitEnd = Utils.dateYmdHmToTimestamp(endTime);

        // Only the end is compared with the fixed bound. The start is bounded relative to
        // currentTimeSec below.
        if (limitEnd < 1577808000000L) {
            callback.onFail(7);
            return;
        }

        // 864000000 ms is 10 days, so the start may lie at most 10 days before currentTimeSec,
        // which is therefore in milliseconds. 94608000000 ms is 1095 days, the furthest the start
        // may lie ahead. Either breach gives 10.
        long past10d = currentTimeSec - 864000000L;
        if (limitStart < past10d || (limitStart - currentTimeSec) > 94608000000L) {
            callback.onFail(10);
            return;
        }

        // Whole hours by integer division: 90 minutes gives 1, while 59 minutes gives 0 and fails
        // with 15.
        int past1Hour = (int) ((limitEnd - limitStart) / 1000 / 3600);

        if (past1Hour < 1) {
            callback.onFail(15);
            return;
        }

        // Only windows over 2160 hours need matching start and end hours. For example, 2161 hours
        // from 08:00 ends at 09:00 and fails with 16, while exactly 2160 hours skips the check.
        if (past1Hour > 24 * 90) {

            Calendar i = Calendar.getInstance();
            i.clear();
            i.setTimeInMillis(limitStart);

            int startHour = i.get(Calendar.HOUR_OF_DAY);

            i.clear();
            i.setTimeInMillis(limitEnd);

            if (startHour != i.get(Calendar.HOUR_OF_DAY)) {
                callback.onFail(16);
                return;
            }
        }
        // The password comes back through callback, and nothing is written to the device here.
        mChManage.scheduleDynamicPassword(address, currentTimeSec, limitStart, limitEnd, callback);
    }


    /**
     * 删除一个指定的密码组用户
     *
     * @param address  蓝牙mac地址
     * @param password 密码
     * @param type     APP操作的类型
     * @param cback    回调结果接口
     */
    @Override
    public void deletePasswordUser(String address, String password, int type, ICmdCallback cback) {
        // The password must pass isValidPasswordUnkownLength and be shorter than 16 characters.
        // This is checked before the address, so a bad password reports through cback while a bad
        // address throws.
        if (!Utils.isValidPasswordUnkownLength(password) || password.length() >= 16) {
            cback.onFail(ChErrorCode.ERROR_CODE_PARAMETER_INVALID);
            return;
        }

        checkAddressValid(address);

        if (mChManage != null) {
            write(address, mChManage.deletePasswordUser(address, password, type, cback));
        }
    }


    /**
     * 销毁，释放资源
     */
    public void destroyDevice(String address) {
        // Drops the device from BleManager first and then from the per-device state of
        // LockManager. Connect listeners in mWeakMapListener are left in place.
        BleManager.getInstance().removeDevice(address);
        mChManage.removeDevice(address);
    }


    /**
     * 和通信另一方(如设备)断开
     *
     * @param address 设备蓝牙地址
     */
    public void disconnect(String address) {
        checkAddressValid(address);
        BleManager.getInstance().disconnect(address);
    }


    /**
     * 开关控制离线密码的使用
     */
    @Override
    public final void dynamicPasswordCtrl(String address, int dpNum, boolean enable, ICmdCallback cback) {
        checkAddressValid(address);
        dyPassCtrl(address, dpNum, enable, cback);
    }


    /**
     * 添加门磁
     *
     * @param address  设备蓝牙地址
     * @param deviceId 门磁id
     * @param cback    结果回调接口
     */
    @Override
    public void gateDoConfig(String address, String deviceId, ICmdCallback cback) {
        checkAddressValid(address);
        write(address, mChManage.gateDoConfig(address, deviceId, cback));
    }


    /**
     * 网关配置密码
     *
     * @param address  设备蓝牙地址
     * @param password net pwd
     * @param cback    结果回调接口
     */
    @Override
    public void gateSetPassword(String address, String password, ICmdCallback cback) {
        checkAddressValid(address);
        write(address, mChManage.gateSetPassword(address, password, cback));
    }


    /**
     * * 网关配置SSID
     *
     * @param address 设备蓝牙地址
     * @param ssid    dev name
     * @param cback   结果回调接口
     */
    @Override
    public void gateSetSSID(String address, String ssid, ICmdCallback cback) {
        checkAddressValid(address);
        write(address, mChManage.gateSetSSID(address, ssid, cback));
    }


    /**
     * 获取一次性密码
     *
     * @param address        设备蓝牙地址
     * @param currentTimeSec 当前时间
     * @param callback       结果回调接口
     */
    @Override
    public void get1TimePassword(String address, long currentTimeSec, DynamicPasswordCallback callback) {
        checkAddressValid(address);
        // The password is produced by LockManager and delivered through callback, with no write
        // from here.
        mChManage.get1TimePassword(address, currentTimeSec, callback);
    }


    @Override
    public String getFunctionalPassword(String address, int type, long currentTimeSec, String extra) {
        // A currentTimeSec of 0 returns null without asking LockManager, and the address is not
        // checked here.
        return currentTimeSec != 0 ? mChManage.getFunctionalPassword(address, type, currentTimeSec, extra) : null;
    }

    /**
     * 获取一次性密码
     *
     * @param address        设备蓝牙地址
     * @param currentTimeSec 当前时间
     * @param callback       结果回调接口
     */

    @Override
    public void getOncePasswordNew8018(String address, long currentTimeSec, DynamicPasswordCallback callback) {
        checkAddressValid(address);
        // Times below the fixed bound 946656000000 fail with 9 before LockManager is asked.
        // Otherwise the result arrives through callback.
        if (currentTimeSec < 946656000000L) {
            callback.onFail(9);
            return;
        }

        mChManage.fetchDynamicPassword(address, currentTimeSec, callback);
    }


    /**
     * 查询时间
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public void getTime(String address, ICmdCallback callback) {
        checkAddressValid(address);
        write(address, mChManage.getTime(address, callback));
    }


    /**
     * 判断和指定的设备是否连接成功
     */
    public boolean isConnected(String address) {
        checkAddressValid(address);
        return BleManager.getInstance().isConnected(address);
    }


    /**
     * 是否正在连接
     */
    public boolean isConnecting(String address) {
        checkAddressValid(address);
        return BleManager.getInstance().isConnecting(address);
    }


    /**
     * 判断当前用户是否是已登陆的管理员权限
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public boolean isLoginAdmin(String address) {
        return mChManage.isLoginAdmin(address);
    }


    /**
     * 是否正在扫描中
     */
    public boolean isScanning() {
        return BleManager.getInstance().isScanning();
    }

    /**
     * 开始锁信息的同步操作，通过callback回调锁的信息变化
     */
    @Override
    public void loadRecord(String address, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.loadRecord(address, cback));
        }
    }


    /**
     * 标记记录已保存
     *
     * @param recordId record id
     */
    @Override
    public void markRecordSaved(String address, long recordId, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.markRecordSaved(address, recordId, cback));
        }
    }

    /**
     * 更改一个管理员密码
     */
    @Override
    public final void modifyAdminPassword(String address, String oldPass, String newPass, ICmdCallback cback) {
        checkAddressValid(address);
        // Both the old and the new password must pass isValidPassword, or it throws before any
        // bytes are built.
        if (!Utils.isValidPassword(oldPass) || !Utils.isValidPassword(newPass)) {
            throw new IllegalArgumentException("密码格式不对,必须为8位数字的密码");
        }

        modifyPassword(address, oldPass, newPass, cback);
    }


    /**
     * 修改密码组用户的离线密码
     *
     * @param address     蓝牙mac地址
     * @param password    已有的密码
     * @param newPassword 要修改的6位密码
     * @param cback       回调结果接口
     */
    @Override
    public void modifyDyPassword(String address, String password, String newPassword, ICmdCallback cback) {
        // The existing password follows the same rule as in deletePasswordUser, and the new one
        // must pass isValidPassword6. Either failure reports through cback before the address is
        // checked.
        if (!Utils.isValidPasswordUnkownLength(password) || password.length() >= 16 || !Utils.isValidPassword6(newPassword)) {
            cback.onFail(ChErrorCode.ERROR_CODE_PARAMETER_INVALID);
            return;
        }
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.modifyDyPassword(address, password, newPassword, cback));
        }
    }


    /**
     * 修改密码组用户的密码时间
     *
     * @param address  蓝牙mac地址
     * @param password 已有的密码
     * @param cback    回调结果接口
     */
    @Override
    public void modifyDyPasswordTime(String address, String password, String startTime, String endTime, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.modifyDyPasswordTime(address, password, startTime, endTime, cback));
        }
    }


    /**
     * 修改当前的密码或者指纹或者RF时间
     *
     * @param startTime yyyymmddhh
     * @param endTime   yyyymmddhh
     */
    @Override
    public void modifyKeyTime(String address, int type, String startTime, String endTime, ICmdCallback cback) {

        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.modifyKeyTime(address, type, startTime, endTime, cback));
        }

    }


    /**
     * 修改密码组用户的密码
     *
     * @param address  蓝牙mac地址
     * @param password 6位密码
     * @param cback    回调结果接口
     */
    @Override
    public void modifyPasswordOfFlag(String address, int flag, String password, ICmdCallback cback) {
        checkAddressValid(address);
        // Here the address is checked before the password, so a bad address throws even when the
        // password is also bad.
        if (!Utils.isValidPassword6(password)) {
            cback.onFail(ChErrorCode.ERROR_CODE_PARAMETER_INVALID);
            return;
        }
        if (mChManage != null) {
            write(address, mChManage.modifyPasswordOfFlag(address, flag, password, cback));
        }
    }


    /**
     * 修改密码组用户的密码时间
     *
     * @param address 蓝牙mac地址
     * @param cback   回调结果接口
     */
    @Override
    public void modifyPasswordTimeOfFlag(String address, int flag, String startTime, String endTime, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.modifyPasswordTimeOfFlag(address, flag, startTime, endTime, cback));
        }
    }


    /**
     * 设备上发现新门磁
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public void onNewGateFound(String address, ICmdCallback cback) {
        checkAddressValid(address);
        write(address, mChManage.onNewGateFound(address, cback));
    }


    /**
     * 开门
     *
     * @param address 设备蓝牙地址
     * @param expTime 过期时间
     */
    @Override
    public final void openDoor(String address, long expTime, ICmdCallback cback) {
        checkAddressValid(address);
        reqOpenDoor(address, expTime, cback);
    }


    /**
     * Each otaCmd method builds bytes with LockManager and sends them through writeOta. A null
     * command or a failed send reports ERROR_CODE_DISCONNECTED, so cback must be non-null, and no
     * address check is made.
     */
    public void otaCmdEraseAddr(String address, int addr, byte[] header, ICmdCallback cback) {
        byte[] res = mChManage.writeBlock(address, addr, header, cback);
        if (!writeOta(address, res)) {
            cback.onFail(ChErrorCode.ERROR_CODE_DISCONNECTED);
        }
    }

    public void otaCmdGetBaseAddr(String address, ICmdCallback cback) {
        // The base-address request is built by LockManager.createAdmin from just the address and
        // callback.
        byte[] res = mChManage.createAdmin(address, cback);
        if (!writeOta(address, res)) {
            cback.onFail(ChErrorCode.ERROR_CODE_DISCONNECTED);
        }
    }

    public void otaCmdReboot(String address, int length, int crc, ICmdCallback cback) {
        // length and crc go to readBlock, whose bytes take the same OTA path.
        byte[] res = mChManage.readBlock(address, length, crc, cback);
        if (!writeOta(address, res)) {
            cback.onFail(ChErrorCode.ERROR_CODE_DISCONNECTED);
        }
    }

    public void otaCmdWriteData(String address, int addr, byte[] firmData, ICmdCallback cback) {
        // firmData is passed to writeData together with its target addr, and the outcome follows
        // the same false-to-ERROR_CODE_DISCONNECTED rule.
        byte[] res = mChManage.writeData(address, addr, firmData, cback);
        if (!writeOta(address, res)) {
            cback.onFail(ChErrorCode.ERROR_CODE_DISCONNECTED);
        }
    }


    /**
     * 播放声音采样数据
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public final void playSoundSample(String address, int soundId, ICmdCallback cback) {
        checkAddressValid(address);
        reqPlaySoundSample(address, soundId, cback);
    }

    /**
     * 查询开门信息
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public void queryAOM(String address, ICmdCallback cback) {

        checkAddressValid(address);
        queryOpenInfo(address, cback);
    }


    /**
     * 查询设备信息：电量和锁状态，不同lock 不一样
     *
     * @param address 设备蓝牙地址
     */
    @Override
    public void queryDeviceInfo(String address, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.queryDeviceInfo(address, cback));
        }
    }


    /**
     * 读取所有开门记录
     *
     * @param address  设备蓝牙地址
     * @param callback 结果回调接口
     */
    @Override
    public final void readUnLockRecord(String address, ICmdCallback callback) {
        checkAddressValid(address);
        reqOpenDoorRecord(address, callback);
    }


    /**
     * 读取所有用户列表
     *
     * @param address 设备蓝牙地址
     * @param is20    是否是 2.0 的模块
     */
    @Override
    public final void readUserList(String address, boolean is20, ICmdCallback callback) {
        checkAddressValid(address);
        reqUserList(address, is20, callback);
    }


    /**
     * 注册蓝牙状态监听。监听蓝牙的状态变化，如:手机关闭蓝牙或者打开蓝牙
     */
    public void registerBluetoothStateChangedListener(OnBluetoothStateChangedListener listener) {
        BleManager.getInstance().setStateListener(listener);
    }


    /**
     * 注册 连接状态改变的监听器，当设备先连接、断开连接，监听器就会被回调
     *
     * @param device          设备蓝牙地址
     * @param connectListener 连接状态改变监听器
     */
    @Override
    public void registerConnectListener(String device, OnBleConnectChangedListener connectListener) {
        if (connectListener == null) {
            return;
        }

        // Uses the same key derivation as onConnectChange, without checkAddressValid. The
        // listener's own hashCode becomes the inner key, so registering the same listener twice
        // keeps one entry, and two listeners with equal hash codes replace each other.
        long numAddress = Long.parseLong(device.replace(":", ""), 16);
        SparseArray<OnBleConnectChangedListener> mapSparseArray = mWeakMapListener.get(numAddress);
        if (mapSparseArray == null) {
            mapSparseArray = new SparseArray();
            mWeakMapListener.put(numAddress, mapSparseArray);
        }

        addConnectListener(connectListener.hashCode(), connectListener, mapSparseArray);
    }

    @Override
    public void registerFinger(String address, int index, int step, int flag, String start, String end, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.registerFinger(address, index, step, flag, start, end, cback));
        }
    }

    /**
     * 注册一个 notify listener
     */
    public void registerNotify(String mac, ch.ble.lib.listener.OnCharacteristicChangedListener listener) {
        // Passed straight to BleManager under mac, with no address check.
        BleManager.getInstance().setNotifyListener(mac, listener);
    }

    @Override
    public void registerRfCard(String address, int index, int flag, String start, String end, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.registerRfCard(address, index, flag, start, end, cback));
        }
    }


    /**
     * 移除指定的用户
     *
     * @param address 蓝牙mac地址
     * @param userId  用户id
     * @param type    用户类型
     * @param cback   回调结果接口
     */
    @Override
    public final void removeUser(String address, int userId, int type, ICmdCallback cback) {
        checkAddressValid(address);
        deleteUser(address, userId, type, cback);
    }


    /**
     * 根据flag删除用户
     */
    @Override
    public void removeUserByFlag(String address, int type, ICmdCallback cback) {
        checkAddressValid(address);

        if (mChManage != null) {
            write(address, mChManage.removeUserByFlag(address, type, cback));
        }
    }


    /**
     * 请求 连接
     */
    public boolean requestConnection(String address, int i) {
        // The int goes unchanged to BleManager.setConnectionPriority, and its result is returned.
        return BleManager.getInstance().setConnectionPriority(address, i);
    }


    /**
     * 询问管理员列表
     *
     * @param address 设备蓝牙地址
     * @param cback   结果回调接口
     */
    public void resBoardCheckAdmin(String address, ICmdCallback cback) {
        checkAddressValid(address);

        // readAdminList builds the query, and the answer arrives through cback.
        write(address, mChManage.readAdminList(address, cback));
    }


    /**
     * 重置密码用户
     *
     * @param address 设备蓝牙地址
     * @param cback   结果回调接口
     */
    @Override
    public void resetPassword(String address, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.resetPassword(address, cback));
        }
    }


    /**
     * 重置用户
     *
     * @param address 设备蓝牙地址
     * @param type    flag值
     * @param cback   结果回调接口
     */
    @Override
    public void resetUser(String address, int type, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.resetUser(address, type, cback));
        }
    }


    /**
     * 恢复出厂设置
     *
     * @param address  设备蓝牙地址
     * @param password 管理员密码
     * @param callback 结果回调接口
     */
    @Override
    public final void restoreDevice(String address, String password, ICmdCallback callback) {
        checkAddressValid(address);
        if (!Utils.isValidPassword(password)) {
            throw new IllegalArgumentException("密码格式不对,必须为8位数字的密码");
        }
        doRestoreDevice(address, password, callback);
    }

    /**
     * 保存管理员创建的结果[通知设备新管理员添加成功或者失败]
     *
     * @param address  设备蓝牙地址
     * @param isOk     成功或者失败
     * @param callback 结果回调接口
     */
    @Override
    public void saveCreateAdminResult(String address, boolean isOk, ICmdCallback callback) {
        checkAddressValid(address);
        doSaveCreateAdminResult(address, isOk, callback);
    }


    @Override
    public void saveUser2Ble(String address, int id, ICmdCallback cback) {
        checkAddressValid(address);
        if (mChManage != null) {
            write(address, mChManage.saveUser2Ble(address, id, cback));
        }
    }


    @Override
    public void setAOM(String address, boolean alwaysOpen, int repeat, int startHour, int startMinute, int endHour, int endMinute, ICmdCallback callback) {
        checkAddressValid(address);
        // Each period value is cut to its low 8 bits, so for example an hour of 300 is sent as
        // 44.
        setAlwaysOpen(address, alwaysOpen, repeat, new byte[]{(byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute}, callback);
    }


    /**
     * 电量变化监听器
     *
     * @param address 蓝牙地址
     * @param cback   监听器
     */
    @Override
    public void setBatteryChangeListener(String address, OnBatteryChangeListener cback) {
        // LockManager stores the listener per address. There is no address check here and nothing
        // is written.
        mChManage.setBatteryChangeListener(address, cback);
    }


    /**
     * 设置蓝牙开门
     *
     * @param address  设备蓝牙地址
     * @param type     开门类型
     * @param callback 结果回调接口
     */
    @Override
    public final void setBleOpenType(String address, int type, ICmdCallback callback) {
        checkAddressValid(address);
        setConfig(address, type, callback);
    }


    /**
     * 组合开锁
     *
     * @param address  设备蓝牙地址
     * @param value    组合开锁设置值
     * @param callback 结果回调接口
     */
    @Override
    public final void setCombinationUnlock(String address, int value, ICmdCallback callback) {
        checkAddressValid(address);
        setGroupOpenLock(address, value, callback);
    }


    @Override
    public boolean setDeviceData(String address, byte[] data) {
        // Returns false for null data before LockManager is reached, and otherwise returns the
        // result of LockManager directly. No Bluetooth write happens in this method.
        checkAddressValid(address);
        if (data == null) {
            return false;
        }
        return mChManage.setDeviceData(address, data);
    }


    /**
     * 设置发送端继电器接通时间
     *
     * @param address      设备蓝牙地址
     * @param relaySeconds 秒
     * @param callback     结果回调接口
     */
    @Override
    public final void setDoorOpenSeconds(String address, int relaySeconds, ICmdCallback callback) {
        checkAddressValid(address);
        setDoorOpenSecond(address, relaySeconds, callback);
    }


    /**
     * 锁信息变化监听器
     *
     * @param address 蓝牙地址
     * @param cback   监听器
     */
    @Override
    public void setLockInfoChangeListener(String address, ICmdCallback cback) {
        // Kept by LockManager per address until unregisterLockInfoChangeListener removes it.
        // Nothing is sent here.
        mChManage.setLockInfoChangeListener(address, cback);
    }

    public void setNeedDisconnectCallback(boolean needDisconnectCallback) {
        // Only written here. The field has package access.
        isNeedDisconnectCallback = needDisconnectCallback;
    }

    /**
     * @param address  设备蓝牙地址
     * @param times    错误锁定尝试的次数
     * @param callback 结果回调接口
     */
    @Override
    public final void setRetryTimes(String address, int times, ICmdCallback callback) {
        checkAddressValid(address);
        setErrorRetryTimes(address, times, callback);
    }

    /**
     * 设置门禁系统时间预警天数
     *
     * @param address  设备蓝牙地址
     * @param warnDays 门禁系统时间预警天数
     * @param callback 结果回调接口
     */
    @Override
    public void setWarnLeftDays(String address, int warnDays, ICmdCallback callback) {
        checkAddressValid(address);
        write(address, mChManage.setWarnLeftDays(address, warnDays, callback));
    }


    /**
     * 开始扫描蓝牙
     */
    public void startScan(ScanListener listener) {
        // Same as the two-argument overload with a fresh default ScanOption.
        BleManager.getInstance().startScan(new ScanOption(),
                listener);
    }

    /**
     * 开始扫描蓝牙
     */
    public void startScan(ScanOption option, ScanListener listener) {
        BleManager.getInstance().startScan(option,
                listener);
    }


    /**
     * 停止扫描
     */
    public void stopScan() {
        BleManager.getInstance().stopScan();
    }


    /**
     * 设置管理员的属性
     *
     * @param address   设备蓝牙地址
     * @param index     需要设置哪一个用户
     * @param isSuper   是否是超级管理员
     * @param startDate 启始时间
     * @param endDate   结束时间
     * @param callback  结果回调接口
     */
    @Override
    public final void switchAdmin(String address, int index, boolean isSuper, int startDate, byte[] endDate, ICmdCallback callback) {
        checkAddressValid(address);
        // isSuper is sent as 1 when true and 0 when false.
        int enable = isSuper ? 1 : 0;
        reqSwitchAdmin(address, index, enable, startDate, endDate, callback);
    }


    /**
     * 同步设备的系统时间，为同步开锁记录的时间
     *
     * @param address     设备蓝牙地址
     * @param currentTime 当前时间
     * @param callback    结果回调接口
     */
    @Override
    public final void syncTime(String address, long currentTime, ICmdCallback callback) {
        checkAddressValid(address);
        setTime(address, currentTime, callback);
    }


    public void unregisterBluetoothStateChangedListener() {
        // Takes no listener, so which state listeners go is left to
        // BleManager.clearStateListeners.
        BleManager.getInstance().clearStateListeners();
    }


    /**
     * 取消特定的监听器
     * <p>
     * 注: 一个设备可能对应多个监听器
     *
     * @param addr     设备mac地址
     * @param listener 要取消的监听器，为null的时候表明取消所有监听器
     */
    @Override
    public void unregisterConnectChangedListener(String addr, OnBleConnectChangedListener listener) {
        // A null listener removes every listener of the address. Otherwise the key is
        // listener.hashCode(), so a listener stored under a different explicit key through the
        // hash-code overload is not found this way.
        if (listener == null) {
            unregisterDeviceConnectChangedListener(addr);
            return;
        }
        removeConnectListener(addr, listener.hashCode());
    }


    /**
     * 同一设备的所有监听器都取消！！！
     *
     * @param device 设备蓝牙地址
     */
    public void unregisterDeviceConnectChangedListener(String device) {
        // Drops the whole inner array from the map and then clears it. A dispatch already running
        // in onConnectChange works on its own copy and still reaches the old listeners.
        long numAddress = Long.parseLong(device.replace(":", ""), 16);
        SparseArray<OnBleConnectChangedListener> mapSparseArray = mWeakMapListener.get(numAddress);
        if (mapSparseArray == null) {
            return;
        }

        mWeakMapListener.remove(numAddress);
        mapSparseArray.clear();

    }


    /**
     * 取消锁信息变化监听器
     *
     * @param mac 设备声明时候的mac
     */
    @Override
    public void unregisterLockInfoChangeListener(String mac) {
        mChManage.unregisterLockInfoChangeListener(mac);
    }


    /**
     * 更新配置项
     *
     * @param address 设备蓝牙地址
     * @param type    类型
     * @param on      on or off
     * @param cback   结果回调接口
     */
    @Override
    public void updateConfig(String address, int type, int on, ICmdCallback cback) {
        checkAddressValid(address);
        write(address, mChManage.updateConfig(address, type, on, cback));
    }


    @Override
    public void xuzuCommand(String address, String str, ICmdCallback cback) {
        checkAddressValid(address);
        write(address, mChManage.xuzuCommand(address, str, cback));
    }


    /**
     * 按 hash code 取消特定的监听器
     *
     * @param addr     设备mac地址
     * @param hashCode 监听器 的hash code
     */
    @Override
    public void unregisterConnectChangedListener(String addr, int hashCode) {
        // Removes by the explicit key, matching what registerConnectListener(sid, hashCode, cback)
        // stored.
        removeConnectListener(addr, hashCode);
    }


    /**
     * Subscribes a ScheduledCmdEvent under tag 0xf2 holding the password and callback, and writes
     * the returned bytes when they are non-null.
     */
    private void authAdmin(String address, String password, int adminCmd, ICmdCallback callback) {
        if (mChManage != null) {
            byte[] cmd = mChManage.subscribeEvents(
                    address, new ScheduledCmdEvent(this, 0xf2, address, password, callback));
            if (cmd != null) {
                write(address, cmd);
            }
        }
    }


    /**
     * An AddRfEvent under the same tag 0xf2 carries every creation argument, and subscribeEvents
     * returns the bytes to send.
     */
    private void createAdmin(String address, long keyId, String password, int createMode, int cardType, int flag, int startFactor, ICmdCallback callback) {
        if (mChManage != null) {
            byte[] cmd = mChManage.subscribeEvents(
                    address, new AddRfEvent(this, 0xf2, address, keyId, password, createMode, cardType, flag, startFactor, callback));
            if (cmd != null) {
                write(address, cmd);
            }
        }
    }

    /**
     * 注册 连接状态改变的监听器，当设备先连接、断开连接，监听器就会被回调
     *
     * @param sid      设备蓝牙地址
     * @param hashCode 监听器 的hash code
     * @param cback    连接状态改变监听器
     */
    @Override
    public void registerConnectListener(String sid, int hashCode, OnBleConnectChangedListener cback) {
        if (cback == null) {
            return;
        }

        // Same map handling as the listener-keyed overload, but the caller picks the inner key.
        // Registering under an existing key replaces that listener.
        long numAddress = Long.parseLong(sid.replace(":", ""), 16);
        SparseArray<OnBleConnectChangedListener> mapSparseArray = mWeakMapListener.get(numAddress);
        if (mapSparseArray == null) {
            mapSparseArray = new SparseArray();
            mWeakMapListener.put(numAddress, mapSparseArray);
        }

        addConnectListener(hashCode, cback, mapSparseArray);
    }

    /**
     * 连接指定的设备,在操作其它设备之前，必须调用此方法
     *
     * @param device   BluetoothDevice，蓝牙设备
     * @param callback 连接回调
     */
    public void connect(BluetoothDevice device, OnConnectResultCallback callback) {
        // Checks run in order: a null device throws, Bluetooth being off reports 10000, and
        // missing BLE support reports 10001. Only after all three does connectDevice start the
        // connection.
        if (device == null) {
            throw new IllegalArgumentException("设备不能为空");
        }

        if (!BluetoothUtils.isBluetoothEnabled(mContext)) {
            // The static BleManager.scanBeforeConnect flag is set to true before the failure is
            // reported, and this path never resets it.
            BleManager.scanBeforeConnect = true;
            if (callback != null) {
                callback.onDisconnected(device.getAddress(), 10000);
            }

            return;
        }

        if (!BluetoothUtils.isBleSupported(mContext)) {
            if (callback != null) {
                callback.onDisconnected(device.getAddress(), 10001);
            }

            return;
        }

        connectDevice(device, callback);
    }

    @Override
    public void onResult(String mac, byte[] raw) {

    }

    /**
     * A second lazy holder of a client. Its static instance is independent of mClient, so
     * getClient and getInstance can return two different clients, each with its own LockManager
     * and listener map. The static instance is shared by all holders, so only the context of the
     * holder that creates it is used. It does not set mContext, so connect still depends on init.
     */
    public static class ClientHolder {
        private static ChSdkClient instance;

        private Context appContext;

        //外界提供通过此构造方法提供上下文 context
        public ClientHolder(Context context) {
            this.appContext = context.getApplicationContext();
        }

        /**
         * The first call on any holder creates the instance. Later calls, from this or another
         * holder, return that same instance whatever context they were given.
         */
        public ChSdkClient getInstance() {
            if (instance == null) {
                synchronized (ClientHolder.class) {
                    if (instance == null) {
                        instance = new ChSdkClient(appContext);
                    }
                }
            }

            return instance;
        }
    }
}
