package com.mellabex.bluetooth.sdkv2.beans;

import java.nio.charset.StandardCharsets;

/**
 * A user of a lock: who it is, its key index and open password in the lock, its key for the
 * offline passwords, the lock's Bluetooth address and name, and the window of a timed key.
 */
public class LockUser {
    private String lockType;
    private String userId;
    /**
     * Sent to the lock as a single byte, so only 0 to 255 arrive unchanged.
     */
    private int userIndex;
    /**
     * Hex text: its bytes follow the index at the start of each authorized request.
     */
    private String openLockPwd;
    /**
     * Its text bytes are the key of the request body; null sends the body unencrypted with flag 0.
     */
    private String openPwdKey;
    private String bleMac;
    private String bleName;
    /**
     * Read by TimeStampUtil.getTimeStamp into a 4-byte stamp, in the same format as the date of
     * BleSDK.updateTime.
     */
    private String startTime;
    private String endTime;
    private boolean htt;

    public String getLockType() {
        return lockType;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public String getOpenLockPwd() {
        return openLockPwd;
    }

    public void setOpenLockPwd(String openLockPwd) {
        this.openLockPwd = openLockPwd;
    }

    public String getOpenPwdKey() {
        return openPwdKey;
    }

    public void setOpenPwdKey(String openPwdKey) {
        this.openPwdKey = openPwdKey;
    }

    /** The key as the lock keeps it: the bytes of its text; null without a key. */
    public byte[] getOpenPwdKeyBytes() {
        return openPwdKey == null ? null : openPwdKey.getBytes(StandardCharsets.UTF_8);
    }

    public String getbleMac() {
        return bleMac;
    }

    public void setbleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getbleName() {
        return bleName;
    }

    public void setbleName(String bleName) {
        this.bleName = bleName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isHtt() {
        return htt;
    }

    public void setHtt(boolean htt) {
        this.htt = htt;
    }

    /** For the log: the password and the key are masked. */
    @Override
    public String toString() {
        return "LockUser{lockType=" + lockType + ", userId=" + userId + ", userIndex=" + userIndex
                + ", openLockPwd=" + (openLockPwd == null ? null : "***") + ", openPwdKey="
                + (openPwdKey == null ? null : "***") + ", bleMac=" + bleMac + ", bleName=" + bleName
                + ", startTime=" + startTime + ", endTime=" + endTime + ", htt=" + htt + "}";
    }
}
