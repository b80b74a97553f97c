/*
 * Holds one Bluetooth lock's cached settings and its 32-byte device data, and turns the lock API
 * into calls on the shared ChSdkClient, each keyed by this lock's address. Most commands build a
 * task and send it through postOperation, which wraps it in ConnectAndAuthStep. Others go straight
 * through runIfConnected, which runs the task when the lock is connected and otherwise connects
 * first or fails, depending on isAutoConnect. The cached state lives in rawData: pack writes it
 * and parseDeviceData reads it back in the same field order, and both move the inherited cursor,
 * so the two must not run at the same time on one object. handleLoginResponse, handleDataResponse
 * and the record notifiers decode lock replies at fixed byte offsets, update the fields and
 * repack. The same fields also pass through a Parcel in one fixed order.
 */
package com.ch.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import ch.ble.lib.listener.OnBleConnectChangedListener;
import ch.ble.lib.listener.OnConnectResultCallback;
import ch.ble.lib.utils.SdkLogger;

import com.ch.sdk.command.codec.PacketCodec;
import com.ch.sdk.utils.Utils;

import java.util.Calendar;

/**
 * cursor, the readByte and writeByte family of helpers, setSendTimer, removeSendTimer and the
 * SendAction type used below come from KitModel.
 */
public final class KitLockModel extends KitModel implements IKitLockModel, Parcelable {

    /**
     * 锁当前协议 命令版本 数字
     */
    int protocolVersion = 259;

    /**
     * 锁的id
     */
    public int lid;
    public int arg1 = -1;
    public int arg2;

    /**
     * 锁的mac地址
     */
    public String address = "";
    /**
     * 蓝牙名称
     */
    public String alias = "";
    /**
     * 是否有管理员
     */
    public boolean hasAdmin;
    /**
     * 是否是管理员
     */
    public boolean isAdmin;

    /**
     * 管理员密码
     */
    public String adminPassword = "";

    /**
     * 外设标志
     * B0 - 按键
     * B1 - RF
     * B2 - 指纹
     * B4 - APP
     * B5 - WIFi
     */
    public int peripheral;

    /**
     * Filled from peripheralControl when a cached record of version 259 or later is parsed, and
     * from byte 16 of a config reply on new 8018 modules.
     */
    public int totalFingerRegTimes;

    /**
     * First byte of the packed record; it stays 2 until parseDeviceData or a Parcel sets it.
     */
    public int platForm = 2;
    public String wifiId = "";
    /**
     * Set together with deviceTime from config and login replies, and carried in the packed record
     * right after deviceTime.
     */
    public String deviceGotTime = "";
    public int battery;
    public int isOnline;
    public int fwVersion;
    public int deviceType;
    /**
     * Built big-endian from four bytes of a login reply. It is read from the cache only when the
     * cached command version is 258 or higher; otherwise it keeps its earlier value.
     */
    public long vendorID;
    public int bleAdvertisingMode;
    public int alwaysOpenMode;
    public int wifiWorkingMode;
    public int wifiAllowOpenDoor;
    public int hasWifiConfiged;
    public int retryTimes;
    public int doorOpenSeconds;
    public int aomRepeat;
    public int aomStartHour;
    public int aomStartMinute;
    public int aomEndHour;
    public int aomEndMinute;
    /**
     * parseDeviceData masks it to 0..255 and reads it only from records of version 259 or later.
     */
    public int lockType;
    /**
     * These four bytes are written and read only in the new layout (new 8018 module with fwVersion
     * at least 1283). The exception is user_config_d, which the old layout also carries.
     */
    public int system_config_d;
    public int device_config_d;
    public int user_config_d;
    public int wifi_config_d;

    /**
     * 是否支持密码键盘
     */
    public boolean isSupportKeyboard() {
        // Each check tests one bit of peripheral. For example, peripheral 0x15 (binary 10101)
        // reports keyboard, fingerprint and app key, but not RF or Wi-Fi. Bit 0x08 is not tested
        // by any of these checks.
        return (peripheral & 0X01) != 0;
    }

    /**
     * 是否支持RF卡
     */
    public boolean isSupportRf() {
        return (peripheral & 0X02) != 0;
    }

    /**
     * 是否支持指纹
     */
    public boolean isSupportFingerprint() {
        return (peripheral & 0X04) != 0;
    }

    /**
     * 是否支持AppKey
     */
    public boolean isSupportAppKey() {
        return (peripheral & 0X10) != 0;
    }

    /**
     * 是否支持Wifi
     */
    public boolean isSupportWifi() {
        return (peripheral & 0X20) != 0;
    }

    /**
     * 支持电子钥匙功能
     */
    public boolean isSupportElectronicKey() {
        // Returns true whatever peripheral holds.
        return true;
    }

    /**
     * 外设开关状态
     */
    public int peripheralControl;

    /**
     * 固件版本号
     */
    public String firmware = "";

    /**
     * 动态密码的开启与关闭
     */
    public int dynamicPasswordEnabled;

    /**
     * 设备数据打包后的base64编码 包括:deviceData
     */
    public String rawData = "";
    /** Whether the lock's data has been handed to the SDK's session. */
    boolean configUploaded;

    /**
     * 锁返回的32字节设备数据
     */
    public byte[] deviceData;

    /**
     * 管理员创建的时间
     */
    public String adminGenTime = "";

    /**
     * 管理员登陆时获取的初始时间
     */
    public String deviceTime = "";

    /**
     * 去掉冒号的蓝牙mac地址
     */
    public String blemac = "";

    /**
     * Tears down in a fixed order: the lock-info listener first, then the connection listener
     * (passed as null), then any running operation through cancelOperation. Last, the client drops
     * its record for this address.
     */
    public void destroy() {
        unregisterLockInfoChangeListener();
        unregisterConnectChangedListener(null);
        cancelOperation();
        ChSdkClient.getClient().destroyDevice(address);
    }

    @Override
    public boolean cancelConnection() {
        // Only asks the client to drop the connection; unlike cancel, it does not clear the send
        // timer.
        return ChSdkClient.getClient().cancelConnection(address);
    }

    /**
     * 回调失败
     *
     * @param callback
     * @param errorCode
     */
    void failCallback(ChSdkCallback.SendCmdCallback callback, int errorCode) {
        // Null-safe helper: with a null callback the error code is simply dropped.
        if (null != callback) {
            callback.onFail(errorCode);
        }
    }

    @Override
    public void disconnect() {
        ChSdkClient.getClient().disconnect(address);
    }

    /**
     * 打印储存Kit的信息
     */
    @Override
    public String toString() {
        return "Kit{" +
                ", address='" + alias + '\'' +
                ", per=" + peripheral +
                ", fw='" + firmware + '\'' +
                '}';
    }

    /**
     * 操作前是否自动连接
     */
    public boolean isAutoConnect = true;

    /**
     * Leaves every field at its default. initializeInternalData, setAddress or setBlemac must
     * supply the address before any command, because every client call here is keyed by it.
     * isConnected also reports false while the address is empty.
     */
    public KitLockModel() {
    }

    /**
     * 判断是否有设备数据
     * 生成设备数据
     */
    final void ensureDeviceData() {
        // 缓存数据为空时不处理
        if (TextUtils.isEmpty(rawData))
            return;
        // 将缓存的数据解码生成设备数据结构存在内存中
        setDeviceData();
    }

    /**
     * 创建调用添加用户指令
     *
     * @param index  - 用户标志
     * @param password    - 用户密码
     * @param start       - 开始时间
     * @param end         - 结束时间
     */
    @Override
    public void addPassword(int index, String password, String start, String end, ChSdkCallback.AddKeyCallback callback) {
        // Like most editing commands here, the task goes through postOperation with an interval of
        // 0.
        postOperation(0, new AddPasswordUserTask(this, callback, index, password, start, end));
    }

    /**
     * 回复创建管理员的结果
     *
     * @param success
     * @param callback
     */
    @Override
    public void saveCreateAdminResult(boolean success, ChSdkCallback.LoginResultCallback callback) {
        // Checks the connection itself instead of using runIfConnected, so this method does not
        // auto-connect. When connected, it arms the send timer before handing the request to the
        // client.
        if (!isConnected()) {
            failCallback(callback, ChErrorCode.ERROR_CODE_CONNECT_ERROR);
        } else {
            setSendTimer(callback);
            ChSdkClient.getClient().saveCreateAdminResult(address, success,
                    new LoginResultCallback(this, callback));
        }
    }

    /**
     * 验证管理员密码
     *
     * @param callback
     */
    @Override
    public void authAdmin(String adminPWD, ChSdkCallback.LoginResultCallback callback) {
        // Goes straight to runIfConnected, skipping the ConnectAndAuthStep wrapper that
        // postOperation adds.
        runIfConnected(0, new AuthAdminTask(this, callback, adminPWD));
    }

    /**
     * 修改管理员密码
     *
     * @param oldCode
     * @param newCode
     * @param callback
     */
    @Override
    public void modifyAdminPassword(String oldCode, String newCode, ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new ModifyAdminPasswordTask(this, callback, oldCode, newCode));
    }

    /**
     * 删除key
     *
     * @param code
     * @param flag
     * @param callback
     */
    @Override
    public void deletePassword(String code, int flag, ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new DeletePasswordUserTask(this, callback, code, flag));
    }

    /**
     * 修改非动态key的密码
     *
     * @param flag
     * @param newCode
     * @param callback
     */
    @Override
    public void modifyPasswordOfFlag(final int flag, final String newCode, ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ModifyPasswordOfFlagTask(this, callback, flag, newCode));
    }

    /**
     * 修改动态密码的 有效时长
     *
     * @param dyPassword
     * @param startTime
     * @param endTime
     * @param callback
     */
    @Override
    public void modifyDyPasswordTime(String dyPassword, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ModifyDyPasswordTimeStep(this, callback, dyPassword, startTime, endTime));
    }

    /**
     * 修改key的有效时间
     */
    @Override
    public void modifyKeyTime(int flag, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ModifyKeyTimeTask(this, callback, flag, startTime, endTime));
    }

    /**
     * 修改key的密码和时间
     *
     * @param flag
     * @param startTime
     * @param endTime
     * @param callback
     */
    @Override
    public void modifyPasswordTimeOfFlag(final int flag, String startTime, String endTime, ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ModifyPasswordTimeOfFlagStep(this, callback, flag, startTime, endTime));
    }


    /**
     * 修改动态密码
     *
     * @param oldCode
     * @param newCode
     * @param callback
     */
    @Override
    public void modifyDyPassword(String oldCode, String newCode, ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ModifyDyPasswordStep(this, callback, oldCode, newCode));
    }


    /**
     * 创建管理员并获取管理员信息
     */
    @Override
    public void autoCreateAdmin(long timer, int days, String adminPWD, int peripheral, int stage, int partBytes2, int partBytes3, int platform, int type, final ChSdkCallback.LoginResultCallback callback) {
        // The current wall-clock time is captured when this method is called, not when the task
        // later runs. It is handed to the task together with the caller's timer value.
        runIfConnected(0, new AutoCreateAdminTask(this, callback, System.currentTimeMillis(), timer, days, adminPWD, peripheral, stage, partBytes2, partBytes3, platform, type));
    }

    /**
     * 继续创建管理员
     */
    @Override
    public void autoCreateAdminDone(int days, final ChSdkCallback.LoginResultCallback callback) {
        runIfConnected(0, new AutoCreateAdminDoneTask(this, callback, days));
    }

    /**
     * 创建管理员
     *
     * @param timer
     * @param days
     * @param pin
     * @param callback
     */
    @Override
    public void createAdmin(long timer, String pin, int days, int peripheral, int stage, final ChSdkCallback.LoginResultCallback callback) {
        // Same pattern as autoCreateAdmin: System.currentTimeMillis() is taken at call time and
        // passed along with the timer to TimedLoginTask.
        runIfConnected(0, new TimedLoginTask(this, callback, System.currentTimeMillis(), timer, pin, days, peripheral, stage));
    }

    /**
     * kit init
     */
    public boolean initializeInternalData(String blemac, String rawData) {
        // Stores the inputs, derives address and alias from blemac, then decodes rawData into the
        // fields. blemac needs at least 8 characters or substring throws. For "AABBCCDDEEFF" the
        // alias becomes "lockkit-EEFF". Returns false when rawData is empty or cannot be decoded.
        this.rawData = rawData;
        this.blemac = blemac;
        this.address = Utils.getDeviceMacAddressToBlemac(blemac);
        this.alias = "lockkit-" + blemac.substring(8);
        return setDeviceData();
    }

    public void setAddress(String address) {
        this.address = address;
        // The inverse of setBlemac: colons are stripped, so "AA:BB:CC:DD:EE:FF" gives blemac
        // "AABBCCDDEEFF" and alias "lockkit-EEFF". rawData and the decoded fields are left
        // unchanged.
        this.blemac = address.replace(":", "");
        this.alias = "lockkit-" + blemac.substring(8);
    }

    public void setBlemac(String blemac) {
        this.blemac = blemac;
        // The address is rebuilt from the colon-free form by Utils. The alias uses the characters
        // from index 8 on, as in setAddress.
        this.address = Utils.getDeviceMacAddressToBlemac(blemac);
        this.alias = "lockkit-" + blemac.substring(8);
    }

    /**
     * 更新{@link KitLockModel#deviceData}
     * 每次调用的时候，<b>更新deviceData</b>,{@link ChSdkClient#setDeviceData(String, byte[])}
     *
     * @return 初始化是否成功
     */
    public boolean setDeviceData() {
        try {
            // Decoding overwrites the fields with the cached values. Only after it succeeds is the
            // decoded deviceData handed to the client, whose answer becomes configUploaded.
            if (!parseDeviceData(rawData)) {
                return false;
            }
            this.configUploaded = ChSdkClient.getClient().setDeviceData(address, deviceData);
            return true;
        } catch (Exception e) {
            // Any exception from decoding or from the client, such as malformed Base64, is logged
            // and reported as false.
            e.printStackTrace();
            logMessage(e.getMessage());
        }
        return false;
    }

    /** Notes the lock's answer to an open, as hex, in the log. */
    final void updateDoorState(String state) {
        // Only logs the state; no field is changed.
        logMessage("door state = " + state);
    }

    void logMessage(String msg) {
        // Logs under this class's simple name.
        SdkLogger.logInfo(KitLockModel.class.getSimpleName(), msg);
    }

    /**
     * 将deviceData生成原始数据
     */
    public void pack() {
        // The record is written into a 300-byte scratch array and trimmed to cursor at the end, so
        // its fields have 300 bytes of room.
        byte[] result = new byte[300];
        this.cursor = 0;
        byte[] adminPWDBytes =null;

        writeByte(this.platForm, result);
        //锁命令的版本
        writeShort(259, result);

        //蓝牙名称
        writeString(alias, result);

        //管理员密码
        adminPWDBytes = PacketCodec.encodeNumber(adminPassword);
        // The four password bytes are XORed with a fixed key. parseDeviceData XORs the same four
        // bytes with the same key after reading, which restores them before
        // PacketCodec.unpackNumber.
        adminPWDBytes[0] ^= (byte) (0x92);
        adminPWDBytes[1] ^= (byte) (0xC4);
        adminPWDBytes[2] ^= (byte) (0x71);
        adminPWDBytes[3] ^= (byte) (0xF6);
        writeBytes(adminPWDBytes, result);

        //设备类型
        writeByte(deviceType, result);
        //存储电量
        writeByte(battery, result);
        //外设标志
        writeByte(peripheral, result);
        //外设控制状态
        writeByte(peripheralControl, result);
        //锁固件版本
        writeShort(fwVersion, result);
        //当前锁时间
        writeString(deviceTime, result);
        //管理员登录时获取的锁时间
        writeString(deviceGotTime, result);

        // Picks one of two layouts. deviceType and fwVersion are written before this point, so
        // parseDeviceData already has them when it makes the same choice. 1283 is 0x0503, which
        // the firmware format in parseDeviceData shows as "5.03".
        if (isNew8018() && fwVersion >= 1283) {
            writeByte(this.system_config_d, result);
            writeByte(this.device_config_d, result);
            writeByte(this.user_config_d, result);
            writeByte(this.wifi_config_d, result);
            // device_config_d fills a second slot here. parseDeviceData reads that slot back into
            // device_config_d as well, which keeps both sides at the same byte count.
            writeByte(this.device_config_d, result);
            writeByte(aomRepeat, result);
            writeByte(aomStartHour, result);
            writeByte(aomStartMinute, result);
            writeByte(aomEndHour, result);
            writeByte(aomEndMinute, result);
            writeString(wifiId, result);
            writeString(adminGenTime, result);
            //允许重试次数
            writeByte(retryTimes, result);
            //默认开门时间
            writeByte(doorOpenSeconds, result);
        } else {
            //默认蓝牙广播模式
            writeByte(bleAdvertisingMode, result);
            //默认开启常开模式
            writeByte(alwaysOpenMode, result);

            //常开模式重复周期
            writeByte(aomRepeat, result);

            //常开模式开始时间
            writeByte(aomStartHour, result);
            writeByte(aomStartMinute, result);

            //常开模式结束时间
            writeByte(aomEndHour, result);
            writeByte(aomEndMinute, result);

            //默认WIFIName
            writeString(wifiId, result);
            //默认wifi工作模式
            writeByte(wifiWorkingMode, result);
            //是否允许wifi开门
            writeByte(wifiAllowOpenDoor, result);
            //是否配置过wifi
            writeByte(hasWifiConfiged, result);
            //创建管理员的时间
            writeString(adminGenTime, result);
            //是否可以使用动态密码的功能
            writeByte(dynamicPasswordEnabled, result);
            //允许重试次数
            writeByte(retryTimes, result);
            //默认开门时间
            writeByte(doorOpenSeconds, result);

            // Always written in the old layout. parseDeviceData reads it when the version is 257
            // or more, which holds for the 259 written above.
            writeByte(user_config_d, result);
        }


        // parseDeviceData reads back a fixed 32 bytes at this point, so deviceData must be exactly
        // that long for vendorID and lockType to line up.
        logMessage("put devData" + Utils.byteArrayTo16StringArray(deviceData));
        //deviceData
        writeBytes(deviceData, result);
        writeInt(vendorID, result);
        //lockType
        writeByte(lockType, result);

        // Trims the scratch array to the bytes actually written; cursor is the count that the
        // write helpers advanced.
        byte[] buffer = new byte[cursor];
        System.arraycopy(result, 0, buffer, 0, cursor);

        int size = buffer.length;
        // Scrambles each byte with masks that depend on its position and on the total size. Only
        // the low 8 bits of each int survive the compound assignment. Example with size 3 and a
        // zero first byte: 0x00 ^ 0xB5 gives 0xB5, then adding (3 ^ 0xB5 = 0xB6) gives 0x16B,
        // stored as 0x6B. parseDeviceData undoes the steps in reverse, so it must see the exact
        // same length.
        for (int x = 0; x < size; x++) {
            buffer[x] ^= (int) 0xFFFFFFB5 ^ x;
            buffer[x] += (int) (size - x) ^ 0xFFFFFFB5;
        }
        // NO_WRAP matches the flag that parseDeviceData decodes with.
        rawData = Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving, adding or removing a field on one
     * side but not the other shifts every later value. Fields not listed here, such as
     * configUploaded and rssi, keep their defaults in the new object.
     */
    protected KitLockModel(Parcel in) {
        this.lid = in.readInt();
        this.arg1 = in.readInt();
        this.arg2 = in.readInt();
        this.address = in.readString();
        this.alias = in.readString();
        this.hasAdmin = in.readByte() != 0;
        this.isAdmin = in.readByte() != 0;
        this.peripheralControl = in.readInt();
        this.firmware = in.readString();
        this.dynamicPasswordEnabled = in.readInt();
        this.deviceData = in.createByteArray();
        this.adminGenTime = in.readString();
        this.deviceTime = in.readString();
        this.adminPassword = in.readString();
        this.peripheral = in.readInt();
        this.battery= in.readInt();
        this.wifiId = in.readString();
        this.isOnline = in.readInt();
        this.fwVersion = in.readInt();
        this.deviceType = in.readInt();
        this.vendorID = in.readLong();
        this.blemac = in.readString();
        this.rawData = in.readString();
        this.protocolVersion = in.readInt();
        this.isAutoConnect = in.readByte() != 0;
        this.bleAdvertisingMode = in.readInt();
        this.alwaysOpenMode = in.readInt();
        this.wifiWorkingMode = in.readInt();
        this.wifiAllowOpenDoor = in.readInt();
        this.hasWifiConfiged = in.readInt();
        this.retryTimes = in.readInt();
        this.doorOpenSeconds = in.readInt();
        this.deviceGotTime = in.readString();
        this.aomRepeat = in.readInt();
        this.aomStartHour = in.readInt();
        this.aomStartMinute = in.readInt();
        this.aomEndHour = in.readInt();
        this.aomEndMinute = in.readInt();

        this.platForm = in.readInt();
        this.totalFingerRegTimes = in.readInt();
        this.lockType = in.readInt();

        this.system_config_d = in.readInt();
        this.device_config_d = in.readInt();
        this.user_config_d = in.readInt();
        this.wifi_config_d = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; each boolean goes as one byte, 1 or
        // 0.
        dest.writeInt(this.lid);
        dest.writeInt(this.arg1);
        dest.writeInt(this.arg2);
        dest.writeString(this.address);
        dest.writeString(this.alias);
        dest.writeByte(this.hasAdmin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.peripheralControl);
        dest.writeString(this.firmware);
        dest.writeInt(this.dynamicPasswordEnabled);
        dest.writeByteArray(this.deviceData);
        dest.writeString(this.adminGenTime);
        dest.writeString(this.deviceTime);
        dest.writeString(this.adminPassword);
        dest.writeInt(this.peripheral);
        dest.writeInt(this.battery);
        dest.writeString(this.wifiId);
        dest.writeInt(this.isOnline);
        dest.writeInt(this.fwVersion);
        dest.writeInt(this.deviceType);
        dest.writeLong(this.vendorID);
        dest.writeString(this.blemac);
        dest.writeString(this.rawData);
        dest.writeInt(this.protocolVersion);
        dest.writeByte(this.isAutoConnect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.bleAdvertisingMode);
        dest.writeInt(this.alwaysOpenMode);
        dest.writeInt(this.wifiWorkingMode);
        dest.writeInt(this.wifiAllowOpenDoor);
        dest.writeInt(this.hasWifiConfiged);
        dest.writeInt(this.retryTimes);
        dest.writeInt(this.doorOpenSeconds);
        dest.writeString(this.deviceGotTime);
        dest.writeInt(this.aomRepeat);
        dest.writeInt(this.aomStartHour);
        dest.writeInt(this.aomStartMinute);
        dest.writeInt(this.aomEndHour);
        dest.writeInt(this.aomEndMinute);

        dest.writeInt(this.platForm);
        dest.writeInt(this.totalFingerRegTimes);
        dest.writeInt(this.lockType);

        dest.writeInt(this.system_config_d);
        dest.writeInt(this.device_config_d);
        dest.writeInt(this.user_config_d);
        dest.writeInt(this.wifi_config_d);
    }

    /**
     * Android looks up this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Creator<KitLockModel> CREATOR = new KitLockModelCreator();

    /**
     * 设置开门持续时间
     */
    @Override
    public void setDoorOpenSeconds(final int seconds, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new SetDoorOpenSecondsTask(this, callback, seconds));
    }

    public int rssi;


    /**
     * 开锁
     *
     * @param defTime  - 指定的开门的日期
     * @param callback - 开门的回调
     */
    @Override
    public void openDoorWithTime(final long defTime, final ChSdkCallback.OpenDoorResultCallback callback) {
        long currentTimeMillis = System.currentTimeMillis();
        // The client's need-disconnect-callback flag is set to true before the open. The open
        // itself goes straight through runIfConnected, bypassing ConnectAndAuthStep, and carries
        // both the time of the call and the requested date.
        ChSdkClient.getClient().setNeedDisconnectCallback(true);
        runIfConnected(0, new OpenDoorTask(this, callback, currentTimeMillis, defTime));
    }

    /**
     * 是否为新8018模块
     */
    public boolean isNew8018() {
        // Only the low byte of deviceType counts; 209 to 223 is 0xD1 to 0xDF. For example,
        // deviceType 0xD5 (213) counts as new and 0xE0 (224) does not. This test selects byte
        // layouts and password types throughout the class.
        int type = deviceType & 0xff;
        return type >= 209 && type <= 223;
    }

    /**
     * 创建动态密码
     *
     * @param startTime
     * @param endTime
     * @param callback
     */

    @Override
    public void getPassword(long currentTimeSec, String startTime, String endTime, final ChSdkCallback.CreatePasswordCallback callback) {
        // With no callback, nothing is sent at all.
        if (null == callback) {
            return;
        }
        // Refreshes the fields from rawData before isNew8018 reads deviceType, so the branch
        // follows the cached record. Any field changed in memory but not yet packed is overwritten
        // here.
        ensureDeviceData();
        if (isNew8018()) {
            ChSdkClient.getClient().createDynamicPasswordNew8018(address, currentTimeSec, startTime, endTime,
                    new PasswordCallbackForwarder(this, callback));
        } else {
            ChSdkClient.getClient().createDynamicPassword(address, currentTimeSec, startTime, endTime,
                    new PasswordCallbackForwarder2(this, callback));
        }
    }

    @Override
    public void get1TimePassword(long currentTimeSec, final ChSdkCallback.CreatePasswordCallback callback) {
        // Same refresh and module branch as getPassword; the callback is passed on without a null
        // check.
        ensureDeviceData();
        if (isNew8018()) {
            ChSdkClient.getClient().getOncePasswordNew8018(address, currentTimeSec,
                    new CreatePasswordForwarder(this, callback));
        } else {
            ChSdkClient.getClient().get1TimePassword(address, currentTimeSec,
                    new CreatePasswordRelay(this, callback));
        }
    }

    /**
     * 设置参数
     */

    @Override
    public void updateConfig(final int id, final int config, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new UpdateLockConfigStep(this, callback, id, config));
    }

    /**
     * 同步锁时间
     *
     * @param callback
     */

    @Override
    public void syncTime(final long effectiveDays, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new SyncTimeTask(this, callback, System.currentTimeMillis(), effectiveDays));
    }

    @Override
    public void uploadingRecord(final ChSdkCallback.ReadRecordCallback callback) {
        // Sets the same client flag as openDoorWithTime, then queues the record task through
        // postOperation.
        ChSdkClient.getClient().setNeedDisconnectCallback(true);
        postOperation(0, new LoadRecordTask(this, callback));
    }

    @Override
    public void markRecordSaved(long recordId, final ChSdkCallback.SetLockInfoCallback callback) {
        runIfConnected(0, new MarkRecordSavedTask(this, callback, recordId));
    }

    /**
     * 查询常开模式
     *
     * @param callback
     */

    @Override
    public void queryAOM(final ChSdkCallback.QueryAOMCallback callback) {
        postOperation(0, new QueryAomTask(this, callback));
    }

    /**
     * 设置常开模式
     */

    @Override
    public void setAOM(boolean alwaysOpen, int repeat, int startHour, int startMinute,
                       int endHour, int endMinute, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new SetAomTask(this, callback, alwaysOpen, repeat, startHour, startMinute,
                endHour, endMinute));
    }

    /**
     * 设置密码允许错误的次数
     *
     * @param count    - 密码允许错误的次数
     * @param callback - 设置回调
     */
    @Override
    public void setRetryTimes(final int count, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new SetRetryTimesTask(this, callback, count));
    }

    @Override
    public void findGate(final ChSdkCallback.OnGateFoundResult callback) {
        ChSdkClient.getClient().onNewGateFound(address,
                new GateFoundCmdCallback(this, callback));
    }

    /**
     * 播放示例声音
     */

    @Override
    public void playSampleSound(final int sample, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new PlaySoundSampleTask(this, callback, sample));
    }

    @Override
    public void xuzuCommand(final String command, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new XuzuCommandTask(this, callback, command));
    }

    /**
     * 获取功能密码
     *
     * @param defTime           - 指定的日期
     * @param templateUserIndex
     */
    @Override
    public String getXuzuPassword(long defTime, final String templateUserIndex) {
        ensureDeviceData();
        // The function password type is 4 for new modules and 2 otherwise; getClearPasswordCode
        // uses 3 and 1 through the same client call. The password is returned directly rather than
        // through a callback.
        int type = isNew8018() ? 4 : 2;
        return ChSdkClient.getClient().getFunctionalPassword(address, type, defTime, templateUserIndex);
    }

    /***
     * 获取清空锁上密码的密码
     * @param defTime - 指定的日期
     */
    @Override
    public String getClearPasswordCode(long defTime) {
        ensureDeviceData();
        int type = isNew8018() ? 3 : 1;
        // This kind of function password takes no template index, so null is passed.
        return ChSdkClient.getClient().getFunctionalPassword(address, type, defTime, null);
    }

    @Override
    public void restoreDevice(String restoreKey, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new RestoreDeviceTask(this, callback, restoreKey));
    }

    /**
     * 注册蓝牙连接改变监听
     *
     * @param connectChangedListener
     */
    @Override
    public void registerConnectListener(OnBleConnectChangedListener connectChangedListener) {
        ChSdkClient.getClient().registerConnectListener(address, connectChangedListener);
    }

    /**
     * 注册蓝牙连接改变监听
     */
    @Override
    public void registerConnectListener(int token, OnBleConnectChangedListener connectChangedListener) {
        ChSdkClient.getClient().registerConnectListener(address, token, connectChangedListener);
    }

    /**
     * 反注册连接改变监听
     */
    @Override
    public void unregisterConnectChangedListener(int token) {
        ChSdkClient.getClient().unregisterConnectChangedListener(address, token);
    }

    /**
     * 反注册连接改变监听
     */
    @Override
    public void unregisterConnectChangedListener(OnBleConnectChangedListener connectChangedListener) {
        ChSdkClient.getClient().unregisterConnectChangedListener(address, connectChangedListener);
    }

    /**
     * 是否已连接
     */
    @Override
    public boolean isConnected() {
        // An empty address short-circuits to false without asking the client, so a model whose
        // address was never set reads as disconnected.
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return ChSdkClient.getClient().isConnected(address);
    }

    /**
     * 获取锁现在是否在登陆中
     */
    public boolean isLogin() {
        if (isConnected()) {
            // Login state is queried only while connected; otherwise the result is false.
            return ChSdkClient.getClient().isLoginAdmin(address);
        }
        return false;
    }

    /**
     * 是否在连接
     */
    public boolean isConnecting() {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return ChSdkClient.getClient().isConnecting(address);
    }

    /**
     * 连接设备
     * 成功返回后进行操作
     *
     * @param callback
     */
    @Override
    public void connect(OnConnectResultCallback callback) {
        // When already connected, the callback fires at once on the calling thread with this
        // address; otherwise the client connects and reports later. callback must not be null in
        // the connected case.
        if (isConnected()) {
            callback.onConnected(address);
        } else {
            ChSdkClient.getClient().connect(this.address, callback);
        }
    }

    /**
     * 设置锁信息变化监听
     */
    @Override
    public void setLockInfoChangeListener(ChSdkCallback.OnLockNotifyListener lockInfoChangeListener) {
        // The listener is wrapped in LockNotifyCmdCallback together with this model before it is
        // registered under this address.
        ChSdkClient.getClient().setLockInfoChangeListener(address, new LockNotifyCmdCallback(this, lockInfoChangeListener));
    }

    @Override
    public void unregisterLockInfoChangeListener() {
        ChSdkClient.getClient().unregisterLockInfoChangeListener(address);
    }

    @Override
    public void clearData(int type, long time, ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new ClearDataTask(this, callback, type, time));
    }

    /**
     * 管理员登录
     *
     * @param callback
     */
    public void loginAdmin(final ChSdkCallback.LoginResultCallback callback) {
        // Routed through postOperation like the other commands.
        postOperation(0, new LoginTask(this, callback));
    }

    public boolean isOtaAvailable() {
        // Returns true unconditionally.
        return true;
    }

    public void otaCmdGetBaseAddr(final ChSdkCallback.OtaCallback callback) {
        postOperation(0, new OtaBaseAddrStep(this, callback));
    }

    public void otaCmdEraseAddr(final int baseAddr, final byte[] header, final ChSdkCallback.OtaCallback callback) {
        if (this.isConnected()) {
            // Checks the connection directly and does not auto-connect. A disconnected lock yields
            // ERROR_CODE_DISCONNECTED, and a null callback is skipped.
            ChSdkClient.getClient().otaCmdEraseAddr(address, baseAddr, header, new OtaResultCallback(this, callback));
        } else if (null != callback) {
            callback.onFail(ChErrorCode.ERROR_CODE_DISCONNECTED);
        }
    }

    public void otaCmdReboot(final int length, final int crc, final ChSdkCallback.OtaCallback callback) {
        // Sent straight to the client with no connection check, as otaCmdWriteData is.
        ChSdkClient.getClient().otaCmdReboot(address, length, crc, new OtaSendTimerCallback(this, callback));
    }

    /**
     * 检查是否有固件包
     *
     * @param type
     * @param version
     * @param callback
     */
    @Override
    public void checkOta(final int type, final int version, final ChSdkCallback.OtaCallback callback) {
        postOperation(0, new UpdateConfigOtaStep(this, callback, version, type));
    }

    public void otaCmdWriteData(final int writeAddr, final byte[] data, final ChSdkCallback.OtaCallback callback) {
        ChSdkClient.getClient().otaCmdWriteData(address, writeAddr, data, new OtaForwardCallback(this, callback));
    }

    /**
     * 获得设备状态
     */
    @Override
    public void queryDeviceInfo(final ChSdkCallback.QueryInfoCallback callback) {
        runIfConnected(0, new QueryInfoTask(this, callback));
    }

    /**
     * 设定wifi名称
     *
     * @param ssid     - WIFI ID
     */
    @Override
    public void gateSetSSID(String ssid, final ChSdkCallback.SetLockInfoCallback callback) {
        runIfConnected(0, new SetSsidTask(this, callback, ssid));
    }

    /**
     * 设定wifi密码
     *
     * @param password
     */
    @Override
    public void gateSetPassword(String password, ChSdkCallback.SetLockInfoCallback callback) {
        if (isConnected()) {
            // Arms the send timer before sending, like saveCreateAdminResult and
            // resBoardCheckAdmin; the other gate commands go through runIfConnected instead.
            setSendTimer(callback);
            ChSdkClient.getClient().gateSetPassword(address, password, new SetLockInfoCmdCallback2(this, callback));
        } else {
            failCallback(callback, ChErrorCode.ERROR_CODE_DISCONNECTED);
        }
    }

    /**
     * 网关执行配置
     *
     * @param accessLevel
     */
    @Override
    public void gateDoConfig(String accessLevel, final ChSdkCallback.SetLockInfoCallback callback) {
        runIfConnected(0, new DoConfigTask(this, callback, accessLevel));
    }

    /**
     * 解析缓存的设备数据
     *
     * @param main
     */
    boolean parseDeviceData(String main) {
        // Returns false for an empty string and for data that decodes to fewer than 10 bytes.
        // Otherwise it reads the layout that pack writes, overwriting the fields in place.
        if (TextUtils.isEmpty(main))
            return false;
        byte[] sharedBuffer = Base64.decode(main, Base64.NO_WRAP);
        if (null == sharedBuffer)
            return false;
        int size = sharedBuffer.length;
        if (size < 10)
            return false;
        // Undoes pack's scrambling: subtract first, then XOR, the reverse of pack's order, with
        // size being the full decoded length. Continuing pack's example with size 3: 0x6B minus
        // 0xB6 wraps to 0xB5, and 0xB5 ^ 0xB5 gives back 0x00.
        for (int x = 0; x < size; x++) {
            sharedBuffer[x] -= (int) (size - x) ^ 0xFFFFFFB5;
            sharedBuffer[x] ^= (int) 0xFFFFFFB5 ^ x;
        }
        // Resets the shared cursor so the read helpers start at the first byte.
        this.cursor = 0;

        this.platForm = readByte(sharedBuffer);
        //锁命令版本
        int commandVersion = readShort(sharedBuffer);
        this.alias = readString(sharedBuffer);

        byte[] surrogate = readBytes(sharedBuffer, 4);
        surrogate[0] ^= (byte) 0x92;
        surrogate[1] ^= (byte) 0xC4;
        surrogate[2] ^= (byte) 0x71;
        surrogate[3] ^= (byte) 0xF6;
        // Once the same XOR key that pack applied is removed, PacketCodec turns the four bytes
        // back into the password string.
        this.adminPassword = PacketCodec.unpackNumber(surrogate);
        this.deviceType = readByte(sharedBuffer);
        // 电池电量
        this.battery = readByte(sharedBuffer);
        // 外设标志
        this.peripheral = readByte(sharedBuffer);
        // 外设控制状态
        this.peripheralControl = readByte(sharedBuffer);
        this.fwVersion = readShort(sharedBuffer);
        // The high byte is printed as plain hex and the low byte as two hex digits. fwVersion
        // 0x0503 (1283) gives "5.03", and 0x0A10 gives "a.10".
        this.firmware = String.format("%x.%02x", fwVersion >> 8, fwVersion & 0xFF);
        this.deviceTime = readString(sharedBuffer);
        this.deviceGotTime = readString(sharedBuffer);

        // Same condition as in pack. deviceType and fwVersion have just been read from this
        // record, so both sides agree on the layout.
        if (isNew8018() && fwVersion >= 1283) {
            this.system_config_d = readByte(sharedBuffer);
            this.device_config_d = readByte(sharedBuffer);
            this.user_config_d = readByte(sharedBuffer);
            this.wifi_config_d = readByte(sharedBuffer);
            // Second device_config_d slot from pack; it overwrites the value read two bytes
            // earlier.
            this.device_config_d = readByte(sharedBuffer);

            aomRepeat = readByte(sharedBuffer);
            aomStartHour = readByte(sharedBuffer);
            aomStartMinute = readByte(sharedBuffer);

            //常开模式结束时间
            aomEndHour = readByte(sharedBuffer);
            aomEndMinute = readByte(sharedBuffer);

            //当前连接路由器
            this.wifiId = readString(sharedBuffer);
            //创建管理员的时间
            this.adminGenTime = readString(sharedBuffer);
            //允许重试次数
            this.retryTimes = readByte(sharedBuffer);
            //默认开门时间
            this.doorOpenSeconds = readByte(sharedBuffer);


        } else {
            //默认蓝牙广播模式
            this.bleAdvertisingMode = readByte(sharedBuffer);
            //默认开启常开模式
            this.alwaysOpenMode = readByte(sharedBuffer);

            //常开模式重复周期
            aomRepeat = readByte(sharedBuffer);

            //常开模式开始时间
            aomStartHour = readByte(sharedBuffer);
            aomStartMinute = readByte(sharedBuffer);

            //常开模式结束时间
            aomEndHour = readByte(sharedBuffer);
            aomEndMinute = readByte(sharedBuffer);

            //当前连接路由器
            this.wifiId = readString(sharedBuffer);
            //默认wifi工作模式
            this.wifiWorkingMode = readByte(sharedBuffer);
            //是否允许wifi开门
            this.wifiAllowOpenDoor = readByte(sharedBuffer);
            //是否配置过wifi
            this.hasWifiConfiged = readByte(sharedBuffer);
            //创建管理员的时间
            this.adminGenTime = readString(sharedBuffer);
            //是否可以使用动态密码的功能
            this.dynamicPasswordEnabled = readByte(sharedBuffer);
            //允许重试次数
            this.retryTimes = readByte(sharedBuffer);
            //默认开门时间
            this.doorOpenSeconds = readByte(sharedBuffer);

            // In the old layout, only records of version 257 and later carry this byte.
            if (commandVersion >= 257) {
                this.user_config_d = readByte(sharedBuffer);
            }
        }

        // A fixed 32 bytes, matching what pack writes from deviceData.
        this.deviceData = readBytes(sharedBuffer, 32);
        if (commandVersion >= 258) {
            // Older records leave vendorID untouched rather than resetting it.
            this.vendorID = readInt(sharedBuffer);
        }
        if (commandVersion >= 259) {
            this.lockType = 0xFF & readByte(sharedBuffer);
            // For version 259 records, the finger registration count is taken from the peripheral
            // control byte read earlier.
            totalFingerRegTimes = peripheralControl;
        }
        return true;
    }

    /**
     * 包装操作后再执行
     */
    private void postOperation(int interval, final KitModel.SendAction action) {
        // interval is passed both to runIfConnected and into the ConnectAndAuthStep wrapper. So it
        // is the wrapped step, not the bare action, that runs at once or waits for a connection.
        runIfConnected(interval, new ConnectAndAuthStep(this, action, interval));
    }

    /**
     * 已连接时直接执行，否则按自动连接设置先连接或回调错误
     *
     * @param delay
     * @param callback
     */
    private void runIfConnected(int delay, final KitModel.SendAction callback) {
        // With auto-connect on, a disconnected lock is connected first, and ConnectResultAdapter
        // receives the result along with the action. With it off, the action's onError gets
        // ERROR_CODE_NEED_CONNECT and nothing is sent.
        if (isAutoConnect) {
            if (isConnected()) {
                callback.run();
            } else {
                connect(new ConnectResultAdapter(this, callback));
            }
        } else {
            if (isConnected()) {
                callback.run();
            } else {
                callback.onError(ChErrorCode.ERROR_CODE_NEED_CONNECT);
            }
        }
    }

    void queryThen(final KitModel.SendAction callback) {
        // Runs a device info query first and hands the action to QueryInfoAdapter, which receives
        // that query's result.
        queryDeviceInfo(new QueryInfoAdapter(this, callback));
    }

    /**
     * 计算当前时间并创建管理员
     */
    final void createAdminAt(long timeZone, long currentTime, String pin, int days, int peripheral,
                             int stage, final ChSdkCallback.LoginResultCallback callback) {
        // The time that Utils derives from the zone and current time is sent to the lock. The same
        // value is also handed to LoginCommandCallback together with the pin.
        long trueTime = Utils.getNowMillisecond(timeZone, currentTime);
        ChSdkClient.getClient().createAdmin(address, trueTime, pin, days, peripheral, stage, new LoginCommandCallback(this, pin, callback, trueTime));
    }

    /**
     * 处理记录上传数据
     *
     * @param data
     * @param baseTime
     * @param callback
     */
    void notifyRecordUpload(byte[] data, long baseTime, ChSdkCallback.ReadRecordCallback callback) {
        // Without a callback, nothing is decoded.
        if (null == callback) {
            return;
        }

        int cur = 0;
        int max = 0;

        if (isNew8018()) {
            // New modules pack a 12-bit current index and a 12-bit total into bytes 4 to 6. Byte 4
            // and the low nibble of byte 5 form cur; the high nibble of byte 5 and byte 6 form
            // max. Example: bytes 0x01, 0x23, 0x45 give cur 0x013 = 19 and max 0x245 = 581. Older
            // modules use bytes 4 and 5 whole.
            cur = ((data[5] & 0x0F) | ((data[4] & 0xFF) << 4));
            max = ((data[5] & 0xF0) << 4) | (data[6] & 0xFF);
        } else {
            cur = (data[4] & 0xFF);
            max = (data[5] & 0xFF);
        }

        // A 0xFF in byte 4 is reported as ERROR_CODE_DEVICE_BUSY, and then neither onUploading nor
        // onComplete is called.
        if ((data[4] & 0xFF) == 0xFF) {
            callback.onFail(ChErrorCode.ERROR_CODE_DEVICE_BUSY);

        } else {
            // Byte 6 must be non-zero for a record to be parsed and reported.
            if (data[6] != 0) {
                callback.onUploading(cur, max, parseRecord(data, baseTime));
            }

            // Completion fires on the last record, when cur reaches max, and also when cur is 0.
            // Both calls can follow for one packet.
            if (cur >= max || cur == 0) {
                logMessage(String.format("onComplete ....... %d , %d", cur, max));
                callback.onComplete();
            }
        }
    }

    /**
     * 静默监听
     *
     * @param data
     * @param baseTime
     * @param callback
     */
    void notifyRecordSilence(byte[] data, long baseTime, ChSdkCallback.OnLockNotifyListener callback) {
        // Without a listener, nothing is decoded.
        if (null == callback) {
            return;
        }
        int cur = 0;
        int max = 0;

        if (isNew8018()) {
            cur = ((data[5] & 0x0F) | ((data[4] & 0xFF) << 4));
            // Same 12-bit split as in notifyRecordUpload, written as byte 5 shifted left by 4 and
            // masked with 0xF00, which picks out the same high nibble. This path has no busy check
            // and no completion call.
            max = ((data[5] << 4) & 0xF00) | (data[6] & 0xFF);
        } else {
            cur = (data[4] & 0xFF);
            max = (data[5] & 0xFF);
        }
        if (data[6] != 0) {
            callback.onUploadingRecordSilence(cur, max, parseRecord(data, baseTime));
        }
    }

    /**
     * 解析记录数据，转换为实体
     *
     * @param data
     * @param baseTime
     */
    private KitRecordModel parseRecord(byte[] data, long baseTime) {

        //userFlag = u16 long
        int userFlag = (data[8] & 0xFF) << 8 | (data[7] & 0xFF);
        //相对时间的秒数
        long seconds = (long) (data[12] & 0xFF) << 24 | (data[11] & 0xFF) << 16 | (data[10] & 0xFF) << 8 | data[9] & 0xFF;


        byte openType;
        byte passwordLength;
        int packedShift = 0;
        if (isNew8018()) {
            // New modules put the open type in the high nibble and the password length in the low
            // nibble of byte 13, and their digits start one byte earlier. For example, 0x96 means
            // type 9 with six digits. Older modules use the low nibbles of bytes 13 and 14.
            int typeAndLength = data[13] & 0xFF;
            openType = (byte) (typeAndLength >> 4);
            passwordLength = (byte) (typeAndLength & 0x0F);
            packedShift = 1;
        } else {
            openType = (byte) (data[13] & 0xF);
            passwordLength = (byte) ( data[14] & 0xF);
            packedShift = 0;
        }

        // The record's seconds count from baseTime, which the caller supplies in milliseconds.
        long openTimeMillis = baseTime + 1000 * seconds;
        KitRecordModel record = new KitRecordModel();
        record.lid = lid;

        // Types 6, 7, 9, 10 and 11 carry password digits; any other type carries a user index
        // instead.
        switch (openType) {
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
                //密码类记录
                StringBuilder builder = new StringBuilder();
                // Two decimal digits per byte, high nibble first, starting at byte 15 (14 on new
                // modules). The i < 20 bound caps the result at 10 digits, even though the length
                // nibble allows up to 15. Example, old module, length 3, bytes 0x12 0x3F: "1",
                // "2", "3".
                for (int index = 0; index < passwordLength; ++index) {
                    int i = index / 2 + 15;
                    if (i < 20) {

                        if (index % 2 == 0) {
                            builder.append((data[i - packedShift] & 0xFF) >> 4);
                        } else {
                            builder.append(data[i - packedShift] & 0xF);
                        }
                    }
                }
                record.password = builder.toString();
                break;
            default:
                // Big-endian, byte 14 then byte 15, unlike userFlag.
                record.userIndex_base_1 = (data[14] & 0xFF) << 8 | (data[15] & 0xFF);
                break;
        }
        record.userFlag = userFlag;
        record.seconds = seconds;
        record.openType = openType;
        // openTime is stored in whole seconds, while openDate is built from the millisecond value.
        record.openTime = openTimeMillis / 1000;
        record.blemac = blemac;
        record.openDate = Utils.dateStringToMillisecond(openTimeMillis, "yyyy-MM-dd HH:mm:ss");
        return record;
    }

    final void handleLoginResponse(String pin, byte[] data, ChSdkCallback.LoginResultCallback completion, long timer) {
        // Dispatches on the reply's command byte, data[3]. Codes not listed in the switch are only
        // logged.
        logMessage("onLoginResult data =  " + Utils.byteArrayTo16StringArray(data));
        // Default failure code, reported only from the failed branch of the admin cases.
        int result = ChErrorCode.ERROR_CODE_SET_ADMIN_FAIL;

        switch (data[3] & 0xFF) {
            case 162:
            case 163:
            case 211: {
                // data[4] is the status byte, and 0 marks success. On success, this branch only
                // updates fields and does not call completion.
                if (data[4] == 0) {
                    this.isAdmin = true;
                    this.hasAdmin = true;
                    this.adminPassword = pin;
                    byte[] deviceInfo = new byte[20];
                    byte[] vendorInfo = new byte[20];
                    // deviceInfo is bytes 5 to 24 and vendorInfo is bytes 25 to 44 of the reply,
                    // so the reply must be at least 45 bytes long.
                    System.arraycopy(data, 5, deviceInfo, 0, 20);
                    System.arraycopy(data, 25, vendorInfo, 0, 20);
                    // Big-endian, from deviceInfo bytes 7 and 8.
                    int fwVersion = (deviceInfo[7] & 0xFF) << 8 | (deviceInfo[8] & 0xFF);
                    // Bytes 4 to 7 of vendorInfo, big-endian; for example, 00 00 12 34 gives
                    // 0x1234 = 4660. Each shift is done on a long, so a high first byte stays
                    // positive.
                    this.vendorID =
                            ((long) ((vendorInfo[4]) & 0xFF) << 24) | ((long) ((vendorInfo[5]) & 0xFF) << 16) | ((long) ((vendorInfo[6]) & 0xFF) << 8) | (vendorInfo[7] & 0xFF);

                    this.fwVersion = fwVersion;

                    // Code 162 stamps all three times from timer, or from the current time when
                    // timer is 0. Codes 163 and 211 only set adminGenTime, from seconds carried in
                    // deviceInfo.
                    if ((0xFF & data[3]) == 162) {
                        Calendar ctime = Calendar.getInstance();
                        if (0 != timer) {
                            ctime.setTimeInMillis(timer);
                        }
                        String time = String.format("%d-%02d-%02d %02d:%02d:%02d",
                                ctime.get(Calendar.YEAR),
                                ctime.get(Calendar.MONTH) + 1,
                                ctime.get(Calendar.DAY_OF_MONTH),
                                ctime.get(Calendar.HOUR_OF_DAY),
                                ctime.get(Calendar.MINUTE),
                                ctime.get(Calendar.SECOND));
                        this.deviceTime = time;
                        this.deviceGotTime = time;
                        this.adminGenTime = time;
                    } else {
                        long genSeconds = (long) (deviceInfo[12] & 0xFF) << 24 | (deviceInfo[13] & 0xFF) << 16 | (deviceInfo[14] & 0xFF) << 8 | deviceInfo[15] & 0xFF;
                        // The 4-byte big-endian second count is scaled to milliseconds and shifted
                        // by the same fixed offset that config reply times use.
                        long genMillis = genSeconds * 1000L + 946656000000L;
                        String genTime = Utils.dateStringToMillisecond(genMillis, "yyyy-MM-dd HH:mm:ss");
                        this.adminGenTime = genTime;
                        logMessage("ctime =  " + genTime);
                    }
                } else if (null != completion) {
                    //登录失败
                    result = (data[3] & 0xFF) == 162 ? ChErrorCode.ERROR_CODE_SET_ADMIN_FAIL : ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
                    completion.onResult(result, 0);
                }
            }
            break;
            case 208:
                if (null != completion) {
                    // Status 0 becomes result 0; any other status becomes
                    // ERROR_CODE_SET_ADMIN_FAIL.
                    completion.onResult(data[4] == 0 ? 0 : ChErrorCode.ERROR_CODE_SET_ADMIN_FAIL, 0);
                }
                break;
            case 180: {
                // A config reply marks the data as uploaded, decodes it by module type, replaces
                // deviceData, repacks rawData and reports 0.
                this.configUploaded = true;
                logMessage(String.format("BLECMD_UPLOAD_DEVICE_CONFIG = %s", Utils.byteArrayTo16StringArray(data)));
                if (isNew8018()) {
                    // New-module offsets: battery at 4, peripheral at 5, config bytes at 6 to 9,
                    // retries at 10, door-open seconds at 11, and a big-endian time at 12 to 15.
                    // Byte 16 feeds both peripheralControl and totalFingerRegTimes.
                    system_config_d = data[6] & 0xFF;
                    device_config_d = data[7] & 0xFF;
                    user_config_d = data[8] & 0xFF;
                    wifi_config_d = data[9] & 0xFF;

                    //允许重试次数
                    retryTimes = data[10] & 0xFF;
                    //默认开门时间
                    doorOpenSeconds = data[11] & 0xFF;
                    // epoch 4 byte
                    long seconds = (long) (data[12] & 0xFF) << 24 | (data[13] & 0xFF) << 16 | (data[14] & 0xFF) << 8 | data[15] & 0xFF;
                    Calendar instance = Calendar.getInstance();
                    // Seconds are scaled to milliseconds and shifted by the fixed base offset
                    // before formatting.
                    instance.setTimeInMillis(seconds * 1000 + 946656000000L);
                    String time = Utils.getYmdHmsDateOfCalendar(instance);
                    this.deviceTime = time;
                    this.deviceGotTime = time;

                    this.battery = (data[4] & 0xFF);
                    this.peripheral = data[5] & 0xFF;
                    this.peripheralControl = data[16] & 0xFF;
                    this.totalFingerRegTimes = data[16] & 0xFF;
                } else {
                    // Old modules pack several settings into byte 6: bits 1-2 advertising mode,
                    // bit 3 always-open, bits 4-5 Wi-Fi mode, bit 6 Wi-Fi open, bit 7 Wi-Fi
                    // configured. Example 0x5A: advertising 1, always-open 1, Wi-Fi mode 1, Wi-Fi
                    // open 1, configured 0. Each value is masked, so the byte's sign does not leak
                    // in.
                    byte status = data[6];
                    bleAdvertisingMode = (status >> 1) & 0x3;
                    alwaysOpenMode = (status & 0x8) != 0 ? 1 : 0;
                    wifiWorkingMode = (status >> 4) & 0x3;
                    wifiAllowOpenDoor = (status & 0x40) != 0 ? 1 : 0;
                    hasWifiConfiged = (status & 0x80) != 0 ? 1 : 0;
                    // Taken as the raw signed byte, without & 0xFF.
                    dynamicPasswordEnabled = data[7];
                    //允许重试次数
                    retryTimes = data[9] & 0xFF;
                    //默认开门时间
                    doorOpenSeconds = data[10] & 0xFF;

                    user_config_d = data[11] & 0xFF;

                    //epoch 4byte
                    int ctime = 0;
                    // Assembled as a big-endian int, so a top byte of 0x80 or more makes it
                    // negative and moves the calendar backwards. The value is added as seconds to
                    // the calendar that Utils.getCalendarTo2000 returns.
                    ctime = (data[12] & 0xFF) << 24;
                    ctime |= (data[13] & 0xFF) << 16;
                    ctime |= (data[14] & 0xFF) << 8;
                    ctime |= data[15] & 0xFF;
                    Calendar baseCalendar = Utils.getCalendarTo2000();
                    baseCalendar.add(Calendar.SECOND, ctime);
                    String time = Utils.getYmdHmsDateOfCalendar(baseCalendar);
                    this.deviceTime = time;
                    this.deviceGotTime = time;

                    this.battery = (data[4] & 0xFF);
                    this.peripheral = data[5] & 0xFF;
                    this.peripheralControl = data[8] & 0xFF;

                    // Battery is clamped to 100 on old modules only.
                    if (this.battery > 100) {
                        this.battery = 100;
                    }
                }
                byte[] dataBlock = new byte[32];
                // The 32-byte device data sits at offset 20, so the reply needs at least 52 bytes.
                System.arraycopy(data, 20, dataBlock, 0, 32);
                this.deviceData = dataBlock;
                //重新打包
                pack();
                logMessage(String.format("数据是否一致：%s deviceTime = %s , deviceGotTime= %s", String.valueOf(false), deviceTime, deviceGotTime));
                if (null != completion) {
                    completion.onResult(0, 0);
                }
                break;
            }
            case 187: {
                // Status is at byte 4 and a count at byte 5. The lock state is taken only when
                // status is 0 and the count is 3 or less.
                byte status = data[4];
                int count = data[5] & 0xFF;
                if (status == 0 && count <= 3) {
                    this.isAdmin = true;
                    this.hasAdmin = true;
                    this.dynamicPasswordEnabled = 1;
                    // The time comes from timer, or from the current time when timer is 0, as in
                    // the 162 case.
                    Calendar ctime = Calendar.getInstance();
                    if (0 != timer) {
                        ctime.setTimeInMillis(timer);
                    }
                    String time = String.format("%d-%02d-%02d %02d:%02d:%02d",
                            ctime.get(Calendar.YEAR),
                            ctime.get(Calendar.MONTH) + 1,
                            ctime.get(Calendar.DAY_OF_MONTH),
                            ctime.get(Calendar.HOUR_OF_DAY),
                            ctime.get(Calendar.MINUTE),
                            ctime.get(Calendar.SECOND));
                    this.deviceTime = time;
                    this.deviceGotTime = time;
                    this.adminGenTime = time;
                    byte[] dataBlock = new byte[32];
                    System.arraycopy(data, 20, dataBlock, 0, 32);
                    this.deviceData = dataBlock;
                    byte[] pwdBytes = new byte[4];
                    // The admin password arrives as bytes 6 to 9 without the cache key, so it is
                    // unpacked directly.
                    System.arraycopy(data, 6, pwdBytes, 0, 4);
                    this.adminPassword = PacketCodec.unpackNumber(pwdBytes);
                    pack();
                    logMessage(String.format("deviceTime = %s , deviceGotTime= %s", deviceTime, deviceGotTime));
                }
                if (null != completion) {
                    // completion receives the sign-extended status byte, which is 0 on success.
                    // This happens even when a count above 3 caused the state to be skipped.
                    completion.onResult(status, 0);
                }
                break;
            }
            case 240: {
                byte state = data[4];
                if (null != completion) {
                    // Each failure state from the lock maps to its own code. Only state 3 passes
                    // byte 5 as the second value, and any unlisted state maps to
                    // ERROR_CODE_LOGIN_ADMIN_FAIL.
                    switch (state) {
                        case 1:
                            completion.onResult(ChErrorCode.ERROR_CODE_ADMIN_NOT_EXIST, 0);
                            break;
                        case 2:
                            completion.onResult(ChErrorCode.ERROR_CODE_ADMIN_ALREADY_EXISTED, 0);
                            break;
                        case 3:
                            completion.onResult(ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED, data[5] & 0xFF);
                            break;
                        case 4:
                            completion.onResult(ChErrorCode.ERROR_CODE_SET_ADMIN_FAIL, 0);
                            break;
                        default:
                            completion.onResult(ChErrorCode.ERROR_CODE_LOGIN_ADMIN_FAIL, 0);
                            break;
                    }
                }
                break;
            }
        }
    }


    @Override
    public void registerFinger(int index, int step, final int flag, String start, String end, final ChSdkCallback.RegisterFingerCallback callback) {
        // Mode is 0 for new modules and 1 otherwise. The same value serves as the postOperation
        // interval and is also given to the task.
        int mode = isNew8018() ? 0 : 1;
        postOperation(mode, new RegisterFingerTask(this, callback, index, step, flag, start, end, mode));
    }

    @Override
    public void registerRfCard(final int index, final int flag, String start, String end, final ChSdkCallback.AddRfCallback callback) {
        postOperation(0, new AddRfTask(this, callback, index, flag, start, end));
    }

    @Override
    public void getLockTime(ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new GetTimeTask(this, callback));
    }

    @Override
    public void removeUserByFlag(final int flag, final ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new RemoveUserTask(this, callback, flag));
    }

    @Override
    public void resetUser(final int flag, final ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ResetUserTask(this, callback, flag));
    }

    @Override
    public void resetPassword(final ChSdkCallback.EditPasswordCallback callback) {
        postOperation(0, new ResetPasswordStep(this, callback));
    }

    /**
     * 保存用户到锁
     */
    @Override
    public void saveUser2Ble(int userId, final ChSdkCallback.BleSaveUserCallback callback) {
        postOperation(0, new SaveUserTask(this, callback, userId));
    }

    /**
     * 检测管理员是否有效
     */
    @Override
    public void resBoardCheckAdmin(final ChSdkCallback.SetLockInfoCallback callback) {
        if (!isConnected()) {
            callback.onFail(ChErrorCode.ERROR_CODE_DISCONNECTED);
        } else {
            // Arms the send timer before sending, as gateSetPassword does. callback must not be
            // null, since the disconnected case calls it directly.
            setSendTimer(callback);
            ChSdkClient.getClient().resBoardCheckAdmin(address, new SetLockInfoCmdCallback(this, callback));
        }
    }

    /**
     * 设置锁信息
     * 剩余多少天
     */
    @Override
    public void setWarnLeftDays(final int days, final ChSdkCallback.SetLockInfoCallback callback) {
        postOperation(0, new SetWarnLeftDaysStep(this, callback, days));
    }

    /**
     * 收到数据时更新deviceData并重新打包
     */
    final void handleDataResponse(int token, byte[] data) {
       // Only token 0 is handled: the 32 bytes at offset 20 replace deviceData and rawData is
       // repacked. Other tokens are ignored.
       switch (token){
           case 0:
               byte[] dataBlock = new byte[32];
               System.arraycopy(data, 20, dataBlock, 0, dataBlock.length);
               deviceData = dataBlock;
               pack();
               break;
       }
    }

    @Override
    protected void onTimeout() {
        // A timeout runs the full cancel.
        cancel();
    }
    @Override
    public void cancel() {
        // Drops the connection, stops the send timer, then tells the client to cancel work for
        // this address.
        ChSdkClient.getClient().cancelConnection(address);
        removeSendTimer();
        ChSdkClient.getClient().cancel(address);
    }

    @Override
    public void cancelOperation() {
        // The client's cancelOperation is sent only while logged in as admin; cancel always runs
        // afterwards.
        if (isLogin()) {
            ChSdkClient.getClient().cancelOperation(address);
        }
        cancel();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Clears the send timer when the object is collected.
        removeSendTimer();
    }

}
