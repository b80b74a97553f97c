/*
 * Bridges a web-view JavaScript layer to a Bluetooth lock SDK. Each public jsmethod_ method reads
 * named parameters from its UZModuleContext and runs guard checks. It then either replies at once
 * with a JSON result built by Tool.getJsonObjToResult, or hands the context to ScanManager or
 * KitLockManager.getClient(), which reply through it later. The constructor initialises
 * ChSdkClient and caches BLE support and the Bluetooth-enabled flag, and the guards read those
 * cached values. Most methods call checkSysInfo first and then, when they need the radio on,
 * checkBleEnableAndResult. The shared scanManager is created lazily on first use and is stopped in
 * onClean.
 */
package com.dorrobex.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import ch.ble.lib.scan.ScanOption;
import ch.ble.lib.utils.BluetoothUtils;

import com.dorrobex.util.Tool;
import com.ch.sdk.ChErrorCode;
import com.ch.sdk.ChSdkClient;
import com.ch.sdk.utils.Utils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.util.Collections;

public class APIModuleXls extends UZModule {

    /**
     * Shared by the scan, stop-scan and listener methods, so a stop or a listener removal reaches
     * the same instance that started the scan. It stays null until the first of those calls
     * creates it, and each of them checks for null before using it.
     */
    private ScanManager scanManager;
    /**
     * Read once in the constructor and never refreshed here. While it is false, checkSysInfo
     * rejects every guarded call with code 10002.
     */
    private boolean isBleSupported = true;
    /**
     * Decides whether jsmethod_isBluetoothEnabled re-reads the adapter state or returns the static
     * BluetoothUtils.bluetoothIsEnabled flag as cached.
     */
    private boolean isCheckBle = false;

    public APIModuleXls(UZWebView webView) {
        super(webView);
        log("APIModuleXls...................");
        // The SDK client is initialised before any KitLockManager call can run, because every lock
        // method runs only after construction.
        ChSdkClient.init(webView.getContext());
        isBleSupported = BluetoothUtils.isBleSupported(webView.getContext());
        isCheckBle = true;
        // Seeds the static flag that checkBleEnableAndResult and jsmethod_isBluetoothEnabled read.
        // Those methods use this cached value instead of querying the adapter on each call.
        BluetoothUtils.bluetoothIsEnabled = BluetoothUtils.isBluetoothEnabled(webView.getContext());
        initKitManager();
    }


    /**
     * Replies with code 0 only when checkSysInfo passes. On failure checkSysInfo has already sent
     * the 10002 error, so the method returns without a second reply.
     */
    public void jsmethod_isBleSupported(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
    }

    /**
     * Shared guard. It fails with 10002 below API 18 (JELLY_BEAN_MR2, the first Android level with
     * the BLE APIs) or when the device lacks BLE. On failure it has already called error, so every
     * caller must return at once and never reply again on the same context.
     */
    private boolean checkSysInfo(UZModuleContext moduleContext){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            moduleContext.error(Tool.getJsonObjToResult(10002, "Android手机不支持低于4.3版本"));
            return false;
        }
        if(!isBleSupported){
            moduleContext.error(Tool.getJsonObjToResult(10002, "手机不支持低功耗蓝牙"));
            return false;
        }
        return true;
    }

    /**
     * Reads the static cached flag rather than the adapter, so it reflects the state last stored
     * in BluetoothUtils.bluetoothIsEnabled. When the flag is false it sends error 10000 and
     * returns false, and the caller just returns.
     */
    private boolean checkBleEnableAndResult(UZModuleContext moduleContext){
        if(!BluetoothUtils.bluetoothIsEnabled){
            moduleContext.error(Tool.getJsonObjToResult(10000, "请打开蓝牙"));
        }
        return BluetoothUtils.bluetoothIsEnabled;
    }

    /**
     * Guards run in a fixed order: platform support, location permission (10003), location service
     * (10004), Bluetooth (10000), then searchType. Each failure sends exactly one error and
     * returns, so the scan starts only when all of them pass. Android delivers BLE scan results
     * only when the location permission is granted and the location service is on, which is why
     * both are checked.
     */
    public void jsmethod_startScan(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        log("scan......"+ moduleContext.get().toString());
        if(!Tool.checkSelfPermission(moduleContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)){
            moduleContext.error(Tool.getJsonObjToResult(10003, "请允许定位权限，否则无法搜索设备"));
            return;
        }
        if(!Tool.isLocationServiceEnable(moduleContext.getContext())){
            moduleContext.error(Tool.getJsonObjToResult(10004, "请打开位置服务"));
            return;
        }

        if(!checkBleEnableAndResult(moduleContext)) return ;
        // searchDuration falls back to 0 and searchType to 2 when the caller omits them. What
        // those values mean is left to ScanOption and ScanManager.
        int searchDuration = moduleContext.optInt("searchDuration", 0);
        int searchType = moduleContext.optInt("searchType", 2);
        ScanOption scanOption = new ScanOption();
        scanOption.setSearchDuration(searchDuration);
        scanOption.setSearchType(searchType);
        // The range check comes after the values are set on scanOption, so a bad searchType only
        // leaves an unused option object behind. For example, searchType 3 or -1 gets a
        // parameter-invalid error and no scan.
        if (searchType < 0 || searchType > 2){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "参数错误, searchType"));
            return;
        }

        // No reply is sent here; results reach JavaScript through the moduleContext handed to
        // ScanManager.
        if(scanManager==null)  scanManager = new ScanManager();
        scanManager.startScan(scanOption, moduleContext);
    }

    public void jsmethod_stopScan(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        // The manager is created even just to stop it, so stopping before any scan does not hit a
        // null field. Success is sent whether or not a scan was running.
        if(scanManager==null)  scanManager = new ScanManager();
        scanManager.stopScan();
        moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
    }

    public void jsmethod_registerBluetoothStateChangedListener(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(scanManager==null)  scanManager = new ScanManager();
        // The context is handed to ScanManager, which reports state changes through it; this
        // method sends no reply of its own.
        scanManager.registerBluetoothStateChangedListener(moduleContext);
    }

    public void jsmethod_removeBluetoothStateChangedListener(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(scanManager==null)  scanManager = new ScanManager();
        // Closes this call with interrupt rather than success, so JavaScript gets no result
        // payload for the removal.
        scanManager.removeBluetoothStateChangedListener();
        moduleContext.interrupt();
    }

    public void jsmethod_openLocationSettings(UZModuleContext moduleContext){
        // Runs without checkSysInfo because it only opens the system location settings, so it
        // works even on devices without BLE support.
        Tool.openLocationSettings(moduleContext.getContext());
        moduleContext.interrupt();
    }

    public void jsmethod_onScanResult(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(scanManager==null)  scanManager = new ScanManager();
        scanManager.onScanResult(moduleContext);
    }

    /**
     * Only one permission string is passed. The system's answer is not routed back through
     * moduleContext here, so the call is closed with interrupt straight away.
     */
    public void jsmethod_requestPermissions(UZModuleContext moduleContext){
        this.requestPermissions(moduleContext.getContext(), moduleContext.optInt("requestCode"), moduleContext.optString("permission"));
        moduleContext.interrupt();
    }

    private void requestPermissions(Context context, int requestCode, String ...permissions){
        // Precondition: the context must be an Activity, because ActivityCompat shows the dialog
        // from one. Any other Context makes this cast throw ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public void jsmethod_isBluetoothEnabledAndEnabled(UZModuleContext moduleContext){
        // Sets isCheckBle afterwards, so jsmethod_isBluetoothEnabled keeps serving the cached
        // flag. The reply carries code 0 plus an enabled field holding this call's result.
        boolean enabled = BluetoothUtils.isBluetoothEnabledAndEnabled(moduleContext.getContext());
        isCheckBle = true;
        moduleContext.success(Tool.getJsonObjToResult(0, "ok", "enabled", enabled));
    }

    public void jsmethod_isBluetoothEnabled(UZModuleContext moduleContext){
        // The re-read happens only while isCheckBle is false. Otherwise the reply reports the
        // shared static flag as last stored.
        if(!isCheckBle) BluetoothUtils.bluetoothIsEnabled = BluetoothUtils.isBluetoothEnabled(moduleContext.getContext());
        moduleContext.success(Tool.getJsonObjToResult(0, "ok", "enabled", BluetoothUtils.bluetoothIsEnabled));
    }

    //初始化锁的内部数据
    public void jsmethod_initializeLockInternalData(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String rawData = moduleContext.optString("rawData");
        // TextUtils.isEmpty treats null and "" alike, so a missing key fails the same way as an
        // empty one. Both blemac and rawData are required.
        if (TextUtils.isEmpty(blemac)||TextUtils.isEmpty(rawData)){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "参数错误"));
            return;
        }
        // From here KitLockManager owns the reply through moduleContext.
        KitLockManager.getClient().initializeLockInternalData(blemac, rawData, moduleContext);
    }

    //注册蓝牙连接成功的监听
    public void jsmethod_registerConnectListener(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        // Requires Bluetooth to be on, unlike jsmethod_removeConnectListener, which checks only
        // platform support so a listener can still be removed with the radio off.
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().registerConnectListener(blemac, moduleContext);
    }

    public void jsmethod_removeConnectListener(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        initKitManager();
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().unregisterConnectChangedListener(blemac, moduleContext);
    }

    public void jsmethod_createAdmin(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        long currentTime = moduleContext.optLong("currentMillisecond");
        // The admin password is generated here on every call, not taken from JavaScript.
        // Utils.randomData's result is zero-padded by %08d to at least eight digits, so 4521
        // becomes "00004521".
        String password = String.format("%08d", Utils.randomData(99999999, 0));
        //锁类型
        int uLockType = moduleContext.optInt("lockType");
        //锁系统参数
        int sysData = moduleContext.optInt("sysData");
        //楼层设置参数
        int floorData = moduleContext.optInt("floorData");

        // lockType, sysData and floorData are forwarded exactly as read, with no range check in
        // this method.
        KitLockManager.getClient().createAdmin(blemac, currentTime, password, uLockType, sysData, floorData, moduleContext);
    }

    public void jsmethod_saveAdmin(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        initKitManager();
        String blemac = moduleContext.optString("blemac");
        boolean saved = moduleContext.optBoolean("save");
        // Checks platform support only, so the save flag can be recorded while Bluetooth is off.
        KitLockManager.getClient().saveAdmin(blemac, saved, moduleContext);
    }

    public void jsmethod_openDoor(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        long currentTime = moduleContext.optLong("currentMillisecond");
        // Rejects any currentMillisecond below the fixed threshold 946656000000, which includes a
        // value of 0. No open-door request reaches the lock in that case.
        if (currentTime < 946656000000l){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "参数错误"));
            return;
        }
        KitLockManager.getClient().openDoor(blemac, currentTime, moduleContext);
    }

    public void jsmethod_restoreDevice(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // Only the MAC is forwarded; KitLockManager replies through moduleContext.
        KitLockManager.getClient().restoreDevice(blemac, moduleContext);
    }

    public void jsmethod_addPassword(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;

        String blemac = moduleContext.optString("blemac");
        String startDate = moduleContext.optString("startDate");
        // The end of the validity range arrives under the JavaScript key stopDate. Both dates are
        // forwarded as unparsed strings.
        String endDate = moduleContext.optString("stopDate");
        String password = moduleContext.optString("password");
        KitLockManager.getClient().addPassword(blemac, password, startDate, endDate, moduleContext);
    }

    public void jsmethod_saveKey(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        int uflag = moduleContext.optInt("uflag");
        // Checks platform support only, so the key can be saved with Bluetooth off.
        KitLockManager.getClient().saveKey(blemac, uflag, moduleContext);
    }


    public void jsmethod_registerRfCard(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String startDate = moduleContext.optString("startDate");
        String endDate = moduleContext.optString("stopDate");
        // Card registration always passes a fixed 0 as the second argument to registerRf, together
        // with the two date strings.
        KitLockManager.getClient().registerRf(blemac, 0,startDate, endDate, moduleContext);
    }

    public void jsmethod_readTime(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().readTime(blemac, moduleContext);
    }

    public void jsmethod_getPassword(UZModuleContext moduleContext){
        // No Bluetooth check here, or in jsmethod_getOncePassword and jsmethod_getClearPassword.
        // These pass only the MAC, a time and, for this one, a date range, and this module does
        // not require the radio for them.
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String startDate = moduleContext.optString("startDate");
        String endDate = moduleContext.optString("stopDate");

        long currentTime = moduleContext.optLong("currentMillisecond");
        KitLockManager.getClient().getPassword(blemac, currentTime, startDate, endDate, moduleContext);
    }

    public void jsmethod_getOncePassword(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        long currentTime = moduleContext.optLong("currentMillisecond");
        KitLockManager.getClient().getOncePassword(blemac, currentTime, moduleContext);
    }

    public void jsmethod_getClearPassword(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        long currentTime = moduleContext.optLong("currentMillisecond");
        KitLockManager.getClient().getClearPassword(blemac, currentTime, moduleContext);
    }

    public void jsmethod_syncTime(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        long currentTime = moduleContext.optLong("currentMillisecond");
        // The time is forwarded unchecked, unlike jsmethod_openDoor, which rejects values below
        // its threshold.
        KitLockManager.getClient().syncTime(blemac, currentTime, moduleContext);
    }

    public void jsmethod_updateLockCofig(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // Rules: blemac must be non-empty, optype must be 1..5, and value must fit in one byte
        // (0..255). Because both default to 0, a missing optype fails while a missing value passes
        // as 0. Example: optype 3 with value 300 fails at the value check, and the lock is never
        // contacted.
        int optype = moduleContext.optInt("optype", 0);
        int value = moduleContext.optInt("value", 0);
        if (TextUtils.isEmpty(blemac)){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "blemac 参数错误"));
            return;
        }
        if (optype > 5 || optype < 1){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "optype 参数错误"));
            return;
        }
        if (value > 0xFF || value < 0){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "value 参数错误"));
            return;
        }
        KitLockManager.getClient().updateLockConfig(blemac, optype, value, moduleContext);
    }

    public void jsmethod_registerFinger(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String startDate = moduleContext.optString("startDate");
        String endDate = moduleContext.optString("stopDate");
        // Finger registration fixes the three numeric arguments at 1, 1 and 0; only the MAC and
        // the dates come from JavaScript.
        KitLockManager.getClient().registerFinger(blemac, 1, 1, 0,
                startDate, endDate, moduleContext);
    }

    //清除自定义Key
    public void jsmethod_resetKey(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // The default of 2 is the low end of the accepted 2..5 range, so omitting type passes. For
        // example, 1 or 6 is rejected.
        int type = moduleContext.optInt("type", 2);
        if (type < 2 || type  > 5){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "type 参数错误"));
            return;
        }
        KitLockManager.getClient().resetKey(blemac, type , moduleContext);
    }

    public void jsmethod_loginAdmin(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().loginAdmin(blemac, moduleContext);
    }

    public void jsmethod_setLockUploadDataListener(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // The JavaScript name setLockUploadDataListener maps to setLockInfoChangeListener, and
        // that listener requires Bluetooth to be on.
        KitLockManager.getClient().setLockInfoChangeListener(blemac, moduleContext);
    }

    public void jsmethod_removeLockListener(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // Removal needs only platform support, so it works with the radio off.
        KitLockManager.getClient().removeLockListener(blemac, moduleContext);
    }

    public void jsmethod_resBoardCheckAdmin(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().resBoardCheckAdmin(blemac, moduleContext);
    }

    public void jsmethod_readRecord(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().readRecord(blemac, moduleContext);
    }

    public void jsmethod_deleteKey(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String password = moduleContext.optString("password");
        int ktype = moduleContext.optInt("ktype", 0);
        int uflag = moduleContext.optInt("uflag", 0);
        // Rules: uflag must be at least 0 and ktype above 0. uflag 0 is allowed only with ktype 7,
        // and then needs a password of 6 to 10 characters. Any positive uflag forbids ktype 7.
        // Examples: uflag 0, ktype 7, "123456" passes; uflag 0, ktype 3 fails; uflag 5, ktype 7
        // fails; uflag 5, ktype 2 passes with any password.
        if(uflag < 0 || ktype <= 0){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag 或 ktype 参数错误"));
            return;
        }
        if(uflag == 0){
            if (ktype !=7){
                moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag 或 ktype 参数错误"));
                return;
            }
            if (TextUtils.isEmpty(password) || (password.length() > 10) || (password.length() < 6)) {
                moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "password 参数错误"));
                return;
            }
        }else{
            if (ktype ==7){
                moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag 或 ktype 参数错误"));
                return;
            }
        }
        KitLockManager.getClient().deleteKey(blemac, uflag, ktype, password, moduleContext);
    }

    public void jsmethod_updateKeyTime(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String password = moduleContext.optString("password");
        int ktype = moduleContext.optInt("ktype", 0);
        int uflag = moduleContext.optInt("uflag", 0);
        String startDate = moduleContext.optString("startDate");
        String stopDate = moduleContext.optString("stopDate");
        // Applies the same uflag, ktype and password rules as jsmethod_deleteKey. Because the date
        // check runs last, a key-rule error is reported before a missing startDate or stopDate.
        if(uflag < 0 || ktype <= 0){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag 或 ktype 参数错误"));
            return;
        }
        if(uflag == 0){
            if (ktype !=7){
                moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag 或 ktype 参数错误"));
                return;
            }
            if (TextUtils.isEmpty(password) || (password.length() > 10) || (password.length() < 6)) {
                moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "password 参数错误"));
                return;
            }
        }else{
            if (ktype ==7){
                moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag 或 ktype 参数错误"));
                return;
            }
        }

        if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(stopDate)){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "startDate 或 stopDate 参数错误"));
            return;
        }

        KitLockManager.getClient().updateKeyTime(blemac, uflag, ktype,
                password, startDate, stopDate, moduleContext);
    }

    public void jsmethod_updatePassword(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String password = moduleContext.optString("password");
        int uflag = moduleContext.optInt("uflag", 0);
        // uflag must lie in 1..0xFFFF (65535), so 0, the default 0 and 70000 all fail. The
        // password must be exactly six characters, stricter than the 6 to 10 that
        // jsmethod_deleteKey accepts.
        if(!(uflag > 0) || uflag > 0xFFFF){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "uflag参数错误"));
            return;
        }
        if(TextUtils.isEmpty(password) || !(password.length() == 6)){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "密码参数错误"));
            return;
        }
        KitLockManager.getClient().updatePassword(blemac, uflag, password, moduleContext);
    }

    public void jsmethod_cancelOperation(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // Forwards the MAC only; the lock manager decides which pending operation is cancelled and
        // replies through moduleContext.
        KitLockManager.getClient().cancelOperation(blemac, moduleContext);
    }

    public void jsmethod_disconnect(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().disconnect(blemac, moduleContext);
    }

    public void jsmethod_destroyLock(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // destroy receives no context, and this method sends no reply, so the JavaScript callback
        // gets no result.
        KitLockManager.getClient().destroy(blemac);
    }

    public void jsmethod_markRecordSaved(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // startUploadTime is read as an int and forwarded unchecked.
        int startTime = moduleContext.optInt("startUploadTime");
        KitLockManager.getClient().markRecordSaved(blemac, startTime, moduleContext);
    }

    public void jsmethod_setRetryTimes(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        int times = moduleContext.optInt("times");
        KitLockManager.getClient().setRetryTimes(blemac, times, moduleContext);
    }

    public void jsmethod_setDoorOpenSeconds(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        int seconds = moduleContext.optInt("seconds");
        KitLockManager.getClient().setDoorOpenSeconds(blemac, seconds, moduleContext);
    }

    public void jsmethod_getConnectStatus(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // KitLockManager reports the connection state through moduleContext; there is no local
        // answer.
        KitLockManager.getClient().isConnected(blemac, moduleContext);
    }


    //--------------------------------> ota
    public void jsmethod_checkOta(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        String token = moduleContext.optString("token");
        String appid = moduleContext.optString("appid");
        // Both token and appid must be non-empty before the OTA check is forwarded.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(appid)){
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "token 或 appid 参数错误"));
            return;
        }
        KitLockManager.getClient().checkOta(blemac, appid, token, moduleContext);
    }

    public void jsmethod_startOtaUpgrade(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        // Storage write permission is checked after the Bluetooth guard. Without it the call fails
        // with 10005 and no upgrade starts.
        if(!Tool.checkSelfPermission(moduleContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            moduleContext.error(Tool.getJsonObjToResult(10005, "请允许文件读写权限"));
            return;
        }
        KitLockManager.getClient().startOtaUpgrade(blemac, moduleContext);
    }

    public void jsmethod_stopOtaUpgrade(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().stopOtaUpgrade(blemac, moduleContext);
    }

    public void jsmethod_destroyOta(UZModuleContext moduleContext){
        if(!checkSysInfo(moduleContext)) return ;
        if(!checkBleEnableAndResult(moduleContext)) return ;
        String blemac = moduleContext.optString("blemac");
        KitLockManager.getClient().destroyOta(blemac, moduleContext);
    }

    public void jsmethod_showAlert(final UZModuleContext moduleContext){
        // Uses the module's mContext for the dialog. Because of setCancelable(false), back and
        // outside taps do not close it, so the reply comes from the OK button with buttonIndex 1.
        new AlertDialog.Builder(mContext)
                .setMessage(moduleContext.optString("msg"))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moduleContext.success(new JSONObject(Collections.singletonMap("buttonIndex", 1)), true);
                    }
                }).show();
    }


    private void initKitManager(){
    }

    /**
     * Every log line uses the APIModuleXls tag at info level.
     */
    private void log(String msg){
        Log.i("APIModuleXls", msg);
    }

    @Override
    protected void onClean() {
        Log.i("APIModuleXls", "onClean..............");
        // the page is gone: its scan and Bluetooth state listener go with it
        if (scanManager != null) {
            scanManager.stopScan();
            scanManager.removeBluetoothStateChangedListener();
        }
    }
}
