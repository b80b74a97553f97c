/*
 * Holds one lock's state: address, name and type, keys and session data, connection and status
 * flags, counters and an error code, mostly behind plain getters and setters. Four byte-array
 * fields plus userNumber and lockState also travel in a 32-byte packet. toPacket writes bytes 0
 * and 1 as 1 and 0, adminKey3 at 2-4, userAesToken at 5-8, adminKey2 at 9-12, userNumber in 11
 * bits at 13-14, adminKey1 at 15-17 and lockState big-endian at 18-19. fromPacket reads the same
 * offsets back, ignores bytes 0 and 1, and derives keyValid from userNumber.
 */
package com.ch.sdk.lock.model;

import com.ch.sdk.utils.Utils;

public final class LockModel {
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 有效期
     */
    public long expireTime;
    /**
     * 锁设备名称
     */
    private String deviceName;
    /**
     * 锁具类型
     */
    private int type;

    private String address;

    /**
     * 加密方式
     */
    private int encryptType = 0x08;

    /**
     * 通信密钥
     */
    private byte[] key;

    /**
     * 扩展通信密钥
     */
    private byte[] sessionKey;

    /**
     * session创建时间
     */
    private long sessionTime = 0;

    private byte[] randomKey;
    /**
     * 连接状态
     */
    private boolean connected;

    /**
     * user token k
     */
    private byte[] userKey;

    /**
     * Backs getIndex and setIndex; no accessor uses the name version.
     */
    private int version;

    private int interval;

    private int timeout;

    private byte status;

    /**
     * 锁体组装上锁状态
     */
    int lockState;

    private byte[] adminKey3;

    private byte[] userAesToken;

    private byte[] adminKey2;

    /**
     * Only 11 bits survive the packet, because toPacket keeps bits 0-10 and fromPacket rebuilds
     * just that range, 0 to 2047.
     */
    private int userNumber;

    private byte[] adminKey1;

    private int mode;

    private int retryCount;
    /**
     * 门状态 true 门开 false 门关
     */
    private boolean open;

    private String token;

    /**
     * Public and without accessors, like expireTime, priority and channel, so callers read and
     * write it directly.
     */
    public int serial;

    public int priority;

    public int channel;

    /**
     * Set by fromPacket from userNumber, or directly by setKeyValid; setUserNumber leaves it
     * unchanged.
     */
    private boolean keyValid;

    public boolean isOpen() {
        return open;
    }

    public boolean isKeyValid() {
        return keyValid;
    }



    /**
     * 设备绑定状态 true 已绑定 false 未绑定
     */
    private boolean bound;

    /**
     * 是否低电量
     */
    private boolean lowBattery;


    public boolean isBound() {
        return bound;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    /**
     * 加密方式在 0xD1 ~ 0xDF 之间时为加密
     */
    public boolean isEncrypted() {
        // Only the low byte is tested, so the default 0x08 reads as unencrypted, while 0x1D5 masks
        // to 0xD5 and counts as encrypted.
        int i = encryptType & 0xFF;
        return i >= 0xD1 && i <= 0xDF;
    }

    /**
     * 启用状态
     */
    private boolean enabled;

    /**
     * 上锁状态
     */
    private boolean locked;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 电子报警
     */
    private boolean alarm = false;

    public boolean isAlarm() {
        return alarm;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Both setErrorCode and setErrorCodeRaw write this field, and getErrorCode and getErrorCodeRaw
     * return it unchanged, so each pair is interchangeable.
     */
    private int errorCode = 0;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public String getToken() {
        return token;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public byte[] getAdminKey1() {
        return adminKey1;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public int getIndex() {
        return version;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorCodeRaw() {
        return errorCode;
    }

    public int getRetryCount() {
        return retryCount != 0 ? retryCount : 0;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    @Override
    public String toString() {
        // Beyond Object.toString, it prints only address, userAesToken and adminKey3, with the
        // arrays passed through Utils.byteArrayTo16StringArray.
        return "LockModel{" +
                super.toString() +
                ",address='" + address + '\'' +
                ", userAesToken=" + Utils.byteArrayTo16StringArray(userAesToken) +
                ", adminKey3=" + Utils.byteArrayTo16StringArray(adminKey3) +
                '}';
    }

    public int getInterval() {
        return interval;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getLockState() {
        return lockState;
    }

    public byte[] getUserAesToken() {
        return userAesToken;
    }

    public byte getStatus() {
        return status;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    /**
     * 更新锁具状态
     *
     * @param packet 数据包
     * @return 是否成功
     */
    public boolean fromPacket(byte[] packet) {
        // 先读出全部字段，再统一赋值
        byte[] newAdminKey3 = new byte[3];
        // Reads reach up to byte 19, so packet needs at least 20 bytes; a shorter one throws
        // before any field is assigned and leaves the model unchanged. Fresh arrays are built, so
        // later changes to packet do not reach the model.
        System.arraycopy(packet, 2, newAdminKey3, 0, 3);
        byte[] newUserAesToken = new byte[4];
        System.arraycopy(packet, 5, newUserAesToken, 0, 4);
        byte[] newAdminKey2 = new byte[4];
        System.arraycopy(packet, 9, newAdminKey2, 0, 4);
        // The low 3 bits of byte 13 form the high part, so bytes 0x0A and 0x05 give (0x0A & 0x7)
        // << 8 | 0x05 = 0x205 = 517.
        final int s = ((packet[13] & 0x7) << 8) | (packet[14] & 0xFF);
        byte[] newAdminKey1 = new byte[3];
        System.arraycopy(packet, 15, newAdminKey1, 0, 3);
        // Both bytes unsigned, as toPacket wrote them: 0xFF, 0x01 gives 0xFF01.
        int i = (packet[18] & 0xFF) << 8 | (packet[19] & 0xFF);
        adminKey3 = newAdminKey3;
        userAesToken = newUserAesToken;
        adminKey2 = newAdminKey2;
        this.userNumber = s;
        // A userNumber of 0 makes keyValid false; any other value makes it true.
        this.keyValid = this.userNumber != 0;
        adminKey1 = newAdminKey1;
        this.lockState = i;
        // Returns true whenever it completes; a bad packet shows up as an exception instead.
        return true;
    }

    /**
     * 生成packet
     *
     * @return 数据包
     */
    public byte[] toPacket() {
        // Bytes 20-31 are never written and stay zero.
        byte[] pack = new byte[32];
        pack[0] = 1;
        pack[1] = 0;
        // A null array leaves its slot zero. A non-null array shorter than its slot makes
        // arraycopy throw, and only the leading bytes of a longer one are copied.
        if (adminKey3 != null)
            System.arraycopy(adminKey3, 0, pack, 2, 3);
        if (userAesToken != null)
            System.arraycopy(userAesToken, 0, pack, 5, 4);
        if (adminKey2 != null)
            System.arraycopy(adminKey2, 0, pack, 9, 4);
        // Zero skips the write, which matches the zeros already there. Bits above 10 are dropped,
        // so 2053 (0x805) is written as 0x00, 0x05 and reads back as 5.
        if (userNumber != 0) {
            pack[13] = (byte) ((userNumber >> 8) & 0x7);
            pack[14] = (byte) userNumber;
        }
        if (adminKey1 != null)
            System.arraycopy(adminKey1, 0, pack, 15, 3);
        // Only the low 16 bits are kept, so fromPacket restores lockState exactly only for values
        // from 0 to 0xFFFF.
        pack[18] = (byte) (lockState >> 8);
        pack[19] = (byte) (lockState);
        return pack;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public byte[] getAdminKey3() {
        return adminKey3;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    /**
     * Sets the boolean locked, the same field that setLocked sets; the int lockState is set by
     * setLockState instead.
     */
    public void setLockedState(boolean locked) {
        this.locked = locked;
    }

    public byte[] getAdminKey2() {
        return adminKey2;
    }

    public void setErrorCodeRaw(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setKeyValid(boolean keyValid) {
        this.keyValid = keyValid;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getKey and any
     * key use.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIndex(int index) {
        this.version = index;
    }
    public void setRandomKey(byte[] randomKey) {
        this.randomKey = randomKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public byte[] getRandomKey() {
        return randomKey;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setLockState(int locked) {
        this.lockState = locked;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdminKey3(byte[] adminKey3) {
        this.adminKey3 = adminKey3;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    public byte[] getUserKey() {
        // Never returns null: a missing key yields a new zeroed 4-byte array on each call, so
        // writes into that array are not kept.
        return userKey != null ? userKey : new byte[4];
    }

    public void setAdminKey2(byte[] adminKey2) {
        this.adminKey2 = adminKey2;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public void setAdminKey1(byte[] adminKey1) {
        this.adminKey1 = adminKey1;
    }

    public int getMode() {
        return mode;
    }

    public void setUserAesToken(byte[] userAesToken) {
        this.userAesToken = userAesToken;
    }
}
