/*
 * Integer result codes that the SDK hands to callbacks such as onFail and onResult. The grouping
 * comments split them into Bluetooth and environment checks, scan failures, connection and command
 * results, device state, admin and key management, and OTA. Zero is not declared here, yet the
 * record-saved and restore reply handlers report 0 for success, while ERROR_CODE_OK is 1.
 */
package com.ch.sdk;

public class ChErrorCode {
    //操作状态
    public static final int ERROR_CODE_OK = 1;
    public static final int ERROR_CODE_UN_ENABLE_BLUETOOTH = 10000;
    public static final int ERROR_CODE_NOT_SUPPORT_BLUETOOTH = 10001;
    public static final int ERROR_CODE_NOT_SUPPORT_BLE = 10002;
    public static final int ERROR_CODE_NOT_LOCATION_PERMISSION = 10003;
    public static final int ERROR_CODE_NOT_LOCATION_SERVER = 10004;
    /*-----------扫描失败的原因----------------*/
    public static final int SCAN_FAILED_ALREADY_STARTED=10011;
    public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED=10012;
    public static final int SCAN_FAILED_INTERNAL_ERROR=10013;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED=10014;
    public static final int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES=10015;
    public static final int SCAN_FAILED_SCANNING_TOO_FREQUENTLY=10016;
    

    public static final int ERROR_CODE_NOT_WRITE_EXTERNAL_STORAGE = 10005;
    //系统的蓝牙扫描调用失败
    public static final int SCAN_SYS_SCAN_FAIL = 10017;


    /*--------------连接状态---------------*/

    public static final int ERROR_CODE_CONNECTED_SUCCESS = 11000;
    public static final int ERROR_CODE_DISCONNECTED = 11000;
    public static final int ERROR_CODE_NEED_CONNECT = 11001;
    public static final int ERROR_CODE_CONNECT_ERROR = 11002;
    public static final int ERROR_CODE_CMD_SEND_TIMEOUT = 11003;
    public static final int ERROR_CODE_PARAMETER_INVALID = 11004;
    public static final int ERROR_CODE_DATA_ERROR = 11005;
    /**
     * Reply handlers use this as the default for any status byte they do not map.
     * LockNotifyCmdCallback reports it for every channel failure, whatever the underlying error
     * was.
     */
    public static final int ERROR_CODE_OPERATION_FAIL = 11300;
    /*---------------设备状态---------------*/
    public static final int ERROR_CODE_DEVICE_BUSY = 11255;


    /*---------------密码---------------*/
    public static final int ERROR_CODE_KEY_INVALID = 13001;


    public static final int ERROR_CODE_ADMIN_NOT_EXIST = 12000;
    /**
     * The record-saved reply maps status 0x01 to this code, and the restore reply maps both 0x01
     * and 0x03 to it.
     */
    public static final int ERROR_CODE_ADMIN_AUTH_FAILED = 12001;
    public static final int ERROR_CODE_ADMIN_ALREADY_EXISTED = 12002;
    public static final int ERROR_CODE_SET_ADMIN_FAIL = 12003;
    /**
     * The restore reply maps status 0x05 to this code.
     */
    public static final int ERROR_CODE_LOGIN_ADMIN_FAIL = 12004;
    //密码已经存在
    public static final int ERROR_CODE_PASSWORD_ALREADY = 131002;
    public static final int ERROR_CODE_PASSWORD_INVALID = 132001;
    public static final int ERROR_CODE_KEY_DELETED_OR_EXPIRED = 132002;
    public static final int ERROR_CODE_KEY_FULL_CAPACITY = 131001;
    public static final int ERROR_CODE_FINGER_FULL_CAPACITY = 131007;
    public static final int ERROR_CODE_RF_ALREADY = 131003;
    public static final int ERROR_CODE_OPERATION_TIMEOUT = 131004;
    public static final int ERROR_CODE_OPERATION_CANCEL = 131005;
    public static final int ERROR_CODE_NOT_SUPPORTED_FINGER = 131006;
    public static final int ERROR_CODE_NOT_SUPPORTED_PASSWORD = 13100;
    //OTA 升级
    public static final int ERROR_CODE_OTA_FAIL_FILE = 133003;
    public static final int ERROR_CODE_OTA_FAIL_IO = 133004;
}
