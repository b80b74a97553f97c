package com.cybeno.bluetoothsdk;

/**
 * A key kept in a v2 lock, as getLockUsers reads it.
 */
public class LockUsersV2 {
    private int index;
    private int keyTypeCode;
    private String keyType;
    private boolean active;
    private String userId;
    /**
     * All times here are kept as text, not milliseconds.
     */
    private String addTime;
    private String startTime;
    private String endTime;
}
