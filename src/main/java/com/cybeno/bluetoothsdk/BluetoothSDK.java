/*
 * Bridges JavaScript calls from a hybrid web view to a Bluetooth lock SDK and sends each outcome
 * back as a JSON object with a numeric code. Most jsmethod_ entry points follow the same path:
 * check the module context, copy the lock credentials into shared fields with getLockInfo, reject
 * empty values with isNull_LockInfo and isNull_CallBack, build a LockUser with getLockUser, and
 * pass it to a BleSDK call together with a callback. The credential fields are shared by every
 * call and overwritten each time, so within one method getLockInfo must run before the validation
 * and before getLockUser. Record reading is the exception to one request per call: it repeats the
 * SDK read on a timer until the lock reports that it has no more records.
 */
package com.cybeno.bluetoothsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mellabex.bluetooth.sdkv2.beans.DYLockDevice;
import com.mellabex.bluetooth.sdkv2.beans.LockUser;
import com.mellabex.bluetooth.sdkv2.bluetooth.BleSDK;
import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.utils.HexUtil;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public jsmethod_ method is invoked with a UZModuleContext that carries the JavaScript
 * arguments and receives the reply through success or error.
 */
public class BluetoothSDK extends UZModule {
    /**
     * Tag used by the Log.e calls in log() and in jsmethod_addLockUser.
     */
    private static String TAG = "BluetoothSDK";
    /**
     * Set to true by the constructor through openLog; only log() reads it.
     */
    private boolean isLog;
    /**
     * Key for messages from the two validation helpers, whereas SDK failures are reported under
     * KEY_errorJson.
     */
    private final String KEY_errorStr = "errorStr";
    private final String KEY_bluetoothIsOpen = "bluetoothIsOpen";
    private final String KEY_isConnected = "isConnected";
    private final String KEY_userIndex = "index ";
    private final String KEY_id = "id";
    private final String KEY_pwd = "pwd";
    private final String KEY_addTime = "addTime";
    private final String KEY_bleMac = "bleMac";
    private final String KEY_bleName = "bleName";
    /**
     * Successful replies carry the SDK payload or a message string under resultJson, and failures
     * carry the reason under errorJson.
     */
    public static final String KEY_resultJson = "resultJson";
    public static final  String KEY_errorJson = "errorJson";
    public static final  String KEY_code = "code";
    /**
     * Every reply built here puts one of these two values under KEY_code: 100 for success and 500
     * for failure.
     */
    public static final  int success = 100;
    public static final  int error = 500;
    /**
     * Filled by getLockInfo, read by isNull_LockInfo and getLockUser; because each call overwrites
     * them, they hold the arguments of the most recent call only.
     */
    private String userId;
    private String index;
    private String openPwd;
    private String mac;
    private String name;



    /**
     * Logging starts on, so log() writes output until closeLog is called.
     */
    public BluetoothSDK(UZWebView webView) {
        super(webView);
        openLog();
    }

    /**
     * Looks up the SDK instance from the context on every call and switches all SDK log output on
     * each time.
     */
    private BleSDK getBleSDK(Context context) {
        BleSDK bleSDK = BleSDK.getInstance(context);
        LogUtil.openAll();
        return bleSDK;
    }

    /**
     * Returns true when the module context or its Android context is missing; an error reply is
     * sent only if the module context itself exists, otherwise the call ends with no reply at all.
     */
    private boolean isNull_UZModuleContext(UZModuleContext moduleContext){
        JSONObject ret = new JSONObject();
        if (moduleContext == null || moduleContext.getContext() == null){
            putJson(ret, KEY_code, error);
            putJson(ret, KEY_errorStr, "UZModuleContext 对象为 null 或 Context 对象为 null ");
            if (moduleContext != null) {
                moduleContext.error(ret);
            }
            return true;
        }
        return false;
    }

    /**
     * Answers at once from the SDK's current adapter state, with no callback involved.
     */
    public void jsmethod_bluetoothIsOpen(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        boolean b = bleSDK.bluetoothIsOpen();
        JSONObject ret = new JSONObject();
        putJson(ret, KEY_code, success);
        putJson(ret, KEY_bluetoothIsOpen, b);
        moduleContext.success(ret);
    }

    /**
     * Reports the SDK's current connection flag at once, with no lock credentials needed.
     */
    public void jsmethod_isConnected(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        boolean b = bleSDK.isConnected();
        JSONObject ret = new JSONObject();
        putJson(ret, KEY_code, success);
        putJson(ret, KEY_isConnected, b);
        moduleContext.success(ret);
    }

    /**
     * Searches for the time given by searchtimeout, then replies once from the SDK callback.
     */
    public void jsmethod_startSearchDevices(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        Context context = moduleContext.getContext();
        int searchtimeout = moduleContext.optInt("searchtimeout");
        // Shared by both callbacks, so only the keys of the outcome that fires get written.
        final JSONObject ret = new JSONObject();
        BleSDK bleSDK = getBleSDK(context);
        bleSDK.startSearchDevices(searchtimeout, new Callback<List<DYLockDevice>>() {
            @Override
            public void onSuccess(List<DYLockDevice> dyLockDevices) {
                putJson(ret, KEY_code, success);
                // The device list is serialized with Gson into a JSON string, so the JavaScript
                // side receives text under resultJson, not an array.
                putJson(ret, KEY_resultJson, new Gson().toJson(dyLockDevices));
                moduleContext.success(ret);
            }
            @Override
            public void onFailed(String reason) {
                putJson(ret, KEY_code, error);
                putJson(ret, KEY_errorJson, reason);
                moduleContext.error(ret);
            }
        });
    }

    /**
     * Replies with a fixed success message right after cancelAll returns, without waiting for any
     * SDK confirmation.
     */
    public void jsmethod_cancelAll(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.cancelAll();
        String msg = "取消成功";
        JSONObject ret = new JSONObject();
        success(msg , ret, moduleContext);
    }

    public void jsmethod_disconnectDevice(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        final JSONObject ret = new JSONObject();
        final BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        // Both outcomes call cancelAll before replying, so pending SDK work is cancelled whether
        // the disconnect worked or not.
        bleSDK.disconnectDevice(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                bleSDK.cancelAll();
                success(result , ret, moduleContext);
            }
            @Override
            public void onFailed(String reason) {
                bleSDK.cancelAll();
                error(reason , ret, moduleContext);
            }
        });
    }

    /**
     * Stops the search and replies with a fixed success message without waiting for a callback.
     */
    public void jsmethod_stopSearchDevices(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.stopSearchDevices();
        String msg = "停止搜索成功";
        JSONObject ret = new JSONObject();
        success(msg , ret, moduleContext);
    }

    /**
     * Connects to the device given by the mac argument alone; this is the only lock call that
     * builds its LockUser without getLockInfo.
     */
    public void jsmethod_connectBLe(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        final JSONObject ret = new JSONObject();
        String mac = moduleContext.optString("mac");
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        LockUser lockUser = new LockUser();
        // Only the MAC is set on this LockUser; user id, index and password stay unset.
        lockUser.setbleMac(mac);
        LogUtil.e(moduleContext.getContext(), lockUser.toString());
        bleSDK.connectBLe(lockUser, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                putJson(ret, KEY_code, success);
                putJson(ret, KEY_resultJson, result);
                moduleContext.success(ret);
            }
            @Override
            public void onFailed(String reason) {
                putJson(ret, KEY_code, error);
                putJson(ret, KEY_errorJson, reason);
                moduleContext.error(ret);
            }
        });
    }

    /**
     * Adds a lock user from id, startTime, endTime and isHtt, and does not use the shared
     * credential fields.
     */
    public void jsmethod_addLockUser(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        String id = moduleContext.optString("id");
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        boolean isHtt = moduleContext.optBoolean("isHtt");
        // When isHtt is false, both times are replaced by the current time string, so whatever
        // times the caller passed are ignored.
        if (!isHtt){
            startTime = TimeStampUtil.getCurTimeStr();
            endTime = TimeStampUtil.getCurTimeStr();
        }
        Log.e(TAG, "id:" + id + ",startTime:" + startTime +",endTime:" + endTime);
        // Validation runs after that replacement, so with isHtt false only an empty id can fail
        // here, and each check stops at the first empty value.
        if (isNull_CallBack(id, moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        LockUser lockUser = new LockUser();
        // The lock type is always the fixed value "A" for users added here.
        lockUser.setLockType("A");
        lockUser.setUserId(id);
        lockUser.setStartTime(startTime);
        lockUser.setEndTime(endTime);
        lockUser.setHtt(isHtt);
        Log.e(TAG, lockUser.toString());

        bleSDK.addLockUser(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Opens the lock using only the shared credentials; the reply comes from BluetoothCallback.
     */
    public void jsmethod_openLock(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        // Must come first: it loads the fields that the next line checks and that getLockUser
        // reads.
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        LogUtil.e(moduleContext.getContext(), lockUser.toString());
        bleSDK.openLock(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Sends an authorization for authorizationId over the given time range, using the caller's
     * credentials.
     */
    public void jsmethod_OpenLockAuthorization(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String authorizationId = moduleContext.optString("authorizationId");
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        // Logging happens before validation, so empty arguments are still logged.
        LogUtil.e(moduleContext.getContext(), "authorizationId:" + authorizationId +",startTime:" + startTime + ",endTime:" + endTime);
        // Credentials are checked before the three extra arguments, so a missing credential is the
        // error reported even when the others are also empty.
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(authorizationId, moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        LogUtil.e(moduleContext.getContext(), lockUser.toString());
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.OpenLockAuthorization(lockUser, authorizationId, startTime, endTime, new BluetoothCallback(moduleContext));
    }

    /**
     * Changes the opening password to newPwd, using the current credentials in the LockUser.
     */
    public void jsmethod_updateOpenLockPwd(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }
        String newPwd = moduleContext.optString("newPwd");
        // The new password is never logged; the log shows "***" when it is present and an empty
        // string when it is not.
        LogUtil.e(moduleContext.getContext(), "newPwd:" + (TextUtils.isEmpty(newPwd) ? "" : "***"));
        if (isNull_CallBack(newPwd, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        LogUtil.e(moduleContext.getContext(), lockUser.toString());
        getBleSDK(moduleContext.getContext()).updateOpenLockPwd(lockUser, newPwd, new BluetoothCallback(moduleContext));
    }

    /**
     * Removes the user at slot delIndex, using the caller's credentials.
     */
    public void jsmethod_delLockUser(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }
        String delIndex = moduleContext.optString("delIndex");
        LogUtil.e(moduleContext.getContext(), "delIndex:" + delIndex);
        if (isNull_CallBack(delIndex, moduleContext)) { return; }


        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        LogUtil.e(moduleContext.getContext(), lockUser.toString());
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        // delIndex reaches here only if non-empty and must be a decimal integer string, since
        // Integer.parseInt throws NumberFormatException otherwise.
        bleSDK.delLockUser(lockUser, Integer.parseInt(delIndex), new BluetoothCallback(moduleContext));
    }

    /**
     * Asks the lock for its clock; the reply is handled by BluetoothCallback.
     */
    public void jsmethod_GetLockTime(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.GetLockTime(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Sets the lock clock to the date argument, which is passed to the SDK unchanged.
     */
    public void jsmethod_updateTime(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String date = moduleContext.optString("date");
        log("date:" + date);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(date, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.updateTime(lockUser, date, new BluetoothCallback(moduleContext));
    }

    /**
     * Starts IC key enrolment for the given time range; unlike most methods, it replies through
     * its own callback.
     */
    public void jsmethod_addICkey(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        log("startTime:" + startTime + ",endTime:" + endTime);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        final JSONObject ret = new JSONObject();
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        // getLockUser does not set times, so the range is copied onto the LockUser here.
        lockUser.setStartTime(startTime);
        lockUser.setEndTime(endTime);
        log(lockUser.toString());
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.addICkey(lockUser, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                putJson(ret, KEY_code, success);
                putJson(ret, KEY_resultJson, result);
                // Uses the two-argument success overload with false, unlike the success() helper,
                // which uses the one-argument form.
                moduleContext.success(ret, false);
            }
            @Override
            public void onFailed(String reason) {
                // Failures go through the error() helper, which writes code 500 and errorJson into
                // the same ret object.
                error(reason, ret, moduleContext);
            }
        });
    }

    /**
     * Starts fingerprint enrolment for the given time range, with the same flow as
     * jsmethod_addICkey.
     */
    public void jsmethod_addPrintfinger(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        log("startTime:" + startTime + ",endTime:" + endTime);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        final JSONObject ret = new JSONObject();
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        lockUser.setStartTime(startTime);
        lockUser.setEndTime(endTime);
        log(lockUser.toString());
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        // Success is reported through the two-argument overload with false, as in
        // jsmethod_addICkey.
        bleSDK.addPrintfinger(lockUser, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                putJson(ret, KEY_code, success);
                putJson(ret, KEY_resultJson, result);
                moduleContext.success(ret, false);
            }
            @Override
            public void onFailed(String reason) {
                error(reason, ret, moduleContext);
            }
        });
    }

    /**
     * Reads the battery level; the SDK result is forwarded by BluetoothCallback.
     */
    public void jsmethod_getBatteryPower(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.getBatteryPower(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Starts a multi-batch record read with an empty list that collects records from every batch.
     */
    public void jsmethod_readRecords(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        ArrayList<LockRecordBean> operationRecords = new ArrayList<LockRecordBean>();
        getRecords(lockUser, bleSDK, moduleContext, operationRecords);
    }

    /**
     * Reads one batch, appends it to operationRecords and either schedules itself again or sends
     * the final reply, so the JavaScript side gets one reply for the whole sequence.
     */
    private void getRecords(final LockUser lockUser, final BleSDK bleSDK, final UZModuleContext moduleContext, final ArrayList<LockRecordBean> operationRecords){
        // new Handler() binds to the calling thread's Looper, so this method has to run on a
        // thread that has one, and the delayed re-reads run on that same thread.
        final Handler handler = new Handler();
        bleSDK.readRecords(lockUser, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(moduleContext.getContext(), "新协议锁记录:" + result);
                // An empty batch ends the whole read with an error, and any records collected so
                // far are not sent.
                if (TextUtils.isEmpty(result)){
                    error("锁记录数据为null", new JSONObject(), moduleContext);
                    return;
                }
                // Pulls the array under the "Record" key as a list of JSON strings; each one is
                // parsed with Gson into a LockRecordBean and added to the shared list.
                ArrayList<String> arrayList = JsonUtil.json2List(result, "Record");
                if (arrayList != null && arrayList.size() > 0){
                    for (String s : arrayList) {
                        LockRecordBean easyBleRecord = new Gson().fromJson(s, LockRecordBean.class);
                        operationRecords.add(easyBleRecord);
                    }
                }
                // More records remain on the lock: read the next batch after a short delay
                if (result.contains("\"isFinish\":\"fail\"")){
                    // Waits 500 ms and then passes the same list and arguments to the next read,
                    // so the list grows across batches.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRecords(lockUser,bleSDK,moduleContext,operationRecords);
                        }
                    },500);
                } else if (!result.contains("\"isFinish\":\"fail\"")) {
                    success(JsonUtil.toJSONString(operationRecords), new JSONObject(), moduleContext);
                }
            }
            @Override
            public void onFailed(String reason) {
                LogUtil.e(moduleContext.getContext(), "锁记录失败:" + reason);
                error(reason, new JSONObject(), moduleContext);
            }
        });
    }

    /**
     * Reads the users stored in the lock and replies with them as one JSON string.
     */
    public void jsmethod_getLockUsers(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        final List<LockUsersV2> lockUsersList = new ArrayList<LockUsersV2>();
        bleSDK.getLockUsers(lockUser, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(moduleContext.getContext(), "获取锁中用户:" + result);
                if (TextUtils.isEmpty(result)){
                    error("SDK返回数据为null", new JSONObject(), moduleContext);
                    return;
                }
                // Unlike record reading, the SDK result is split into element strings with no key
                // name, and each element is parsed with Gson into a LockUsersV2.
                ArrayList<String> arrayList = JsonUtil.json2List(result);
                if (arrayList != null && arrayList.size() > 0){
                    for (String s : arrayList) {
                        LockUsersV2 lockUsers = new Gson().fromJson(s, LockUsersV2.class);
                        lockUsersList.add(lockUsers);
                    }
                    String str = JsonUtil.toJSONString(lockUsersList);
                    success(str, new JSONObject(), moduleContext);
                }else {
                    error("用户数据为null", new JSONObject(), moduleContext);
                }
            }
            @Override
            public void onFailed(String reason) {
                LogUtil.e(moduleContext.getContext(), "获取锁中用户失败:" + reason);
                error(reason, new JSONObject(), moduleContext);
            }
        });
    }

    /**
     * Reads the lock's enable state, using the shared credentials.
     */
    public void jsmethod_ReadEnable(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.ReadEnable(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Passes the open argument to the SDK as a string, after the credentials and the argument have
     * been checked.
     */
    public void jsmethod_openEnable(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String open = moduleContext.optString("open");
        LogUtil.e(moduleContext.getContext(), "open:" + open);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(open, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.openEnable(lockUser, open, new BluetoothCallback(moduleContext));
    }

    /**
     * Mirrors jsmethod_openEnable, using the close argument.
     */
    public void jsmethod_closeEnable(final UZModuleContext moduleContext) {
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String close = moduleContext.optString("close");
        LogUtil.e(moduleContext.getContext(), "close:" + close);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(close, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.closeEnable(lockUser, close, new BluetoothCallback(moduleContext));
    }

    /**
     * Activates a key described by four arguments, each read under an activationKey_ prefix.
     */
    public void jsmethod_activationKey(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String keyTypeCode = moduleContext.optString("activationKey_keyTypeCode");
        String keyIndex = moduleContext.optString("activationKey_index");
        String userID = moduleContext.optString("activationKey_userID");
        String addTime = moduleContext.optString("activationKey_addTime");
        LogUtil.e(moduleContext.getContext(), "keyTypeCode:" + keyTypeCode + ",index:" + keyIndex + ",userID:" + userID + ",addTime:" + addTime);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(keyTypeCode, moduleContext)) { return; }
        if (isNull_CallBack(keyIndex, moduleContext)) { return; }
        if (isNull_CallBack(userID, moduleContext)) { return; }
        if (isNull_CallBack(addTime, moduleContext)) { return; }

        // The array order is fixed: type code, index, user id, add time; the SDK call receives
        // them by position.
        String[] strings = new String[4];
        strings[0] = keyTypeCode;
        strings[1] = keyIndex;
        strings[2] = userID;
        strings[3] = addTime;
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.activationKey(lockUser, strings, new BluetoothCallback(moduleContext));
    }

    /**
     * Deactivates a key; like activationKey, but the arguments use the unActivationKey_ prefix.
     */
    public void jsmethod_unActivationKey(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String keyTypeCode = moduleContext.optString("unActivationKey_keyTypeCode");
        String keyIndex = moduleContext.optString("unActivationKey_index");
        String userID = moduleContext.optString("unActivationKey_userID");
        String addTime = moduleContext.optString("unActivationKey_addTime");
        LogUtil.e(moduleContext.getContext(), "keyTypeCode:" + keyTypeCode + ",index:" + keyIndex + ",userID:" + userID + ",addTime:" + addTime);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(keyTypeCode, moduleContext)) { return; }
        if (isNull_CallBack(keyIndex, moduleContext)) { return; }
        if (isNull_CallBack(userID, moduleContext)) { return; }
        if (isNull_CallBack(addTime, moduleContext)) { return; }

        // Same positional order as in jsmethod_activationKey.
        String[] strings = new String[4];
        strings[0] = keyTypeCode;
        strings[1] = keyIndex;
        strings[2] = userID;
        strings[3] = addTime;
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.unActivationKey(lockUser, strings, new BluetoothCallback(moduleContext));
    }

    /**
     * Sends firmware data that arrives as a hex string; the success reply uses the two-argument
     * overload with false.
     */
    public void jsmethod_updateVersion(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String data = moduleContext.optString("data");
        LogUtil.e(moduleContext.getContext(), "固件刷新的数据：" + data);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(data, moduleContext)) { return; }

        final JSONObject ret = new JSONObject();
        // Turns the hex text into raw bytes before the SDK call.
        byte[] bytes = HexUtil.HexString2Bytes(data);
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.updateVersion(lockUser, bytes, "4.0.0.0", 0, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                putJson(ret, KEY_code, success);
                putJson(ret, KEY_resultJson, result);
                moduleContext.success(ret,false);
            }
            @Override
            public void onFailed(String reason) {
                error(reason, new JSONObject(), moduleContext);
            }
        });
    }

    /**
     * Asks the SDK for the outcome of a firmware update; the reply goes through BluetoothCallback.
     */
    public void jsmethod_getUpdateResult(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.updateVersionGetResult(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Queries fingerprint status with the shared credentials.
     */
    public void jsmethod_getPrintfingerStatus(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.getPrintfingerStatus(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Queries card status with the shared credentials.
     */
    public void jsmethod_getCardStatus(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.getCardStatus(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Reads the lock's software version.
     */
    public void jsmethod_GetSoftwareVersion(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.GetSoftwareVersion(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Reads the lock's hardware version.
     */
    public void jsmethod_GetHardwareVersion(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        if (isNull_LockInfo(moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.GetHardwareVersion(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Derives a temporary password for a time range; the SDK returns it synchronously, and the
     * method picks hour or day precision by span length.
     */
    public void jsmethod_getTemporaryPwdTime(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        String s = "";
        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        long milliseconds1 = TimeUtil2.getTimeMillis(startTime);
        long milliseconds2 = TimeUtil2.getTimeMillis(endTime);
        // The span is in whole seconds; for example, a start of 10:25:30 and an end of 15:40:00 on
        // the same day give 18870.
        int differenceS = (int) ((milliseconds2 - milliseconds1) / 1000);
        // Short ranges use hour precision, longer ones day precision (values in seconds)
        if (differenceS < 3600){
            String msg = "超出时间范围";
            error(msg, new JSONObject(), moduleContext);
        } else if(differenceS  < 457200) {
            // Dropping the last five characters ("mm:ss") and appending "00:00" rounds down to the
            // hour, so 10:25:30 becomes 10:00:00; this assumes the yyyy-MM-dd HH:mm:ss layout that
            // is used for formatting below.
            String startTime_hours = startTime.substring(0, startTime.length() - 5) + "00:00";
            String endTime_hours = endTime.substring(0, endTime.length() - 5) + "00:00";
            // The rounded end moves forward one hour, so 15:40:00 becomes 15:00:00 and then
            // 16:00:00, which keeps the partial final hour inside the range.
            String endTime_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeUtil2.getAddTime(endTime_hours, 1, TimeUtil2.HOUR_OF_DAY));
            LogUtil.e(moduleContext.getContext(), "时间精度小时 开始时间："+ startTime_hours + "，结束时间：" + endTime_);
            s = bleSDK.getTemporaryPwdTime(lockUser, startTime_hours, endTime_);
            success(s, new JSONObject(), moduleContext);
        } else if (differenceS  < 353808000) {
            // Dropping the last eight characters ("HH:mm:ss") rounds both times down to midnight.
            String startTime_day = startTime.substring(0, startTime.length() - 8) + "00:00:00";
            String endTime_day = endTime.substring(0, endTime.length() - 8) + "00:00:00";
            // The end moves forward one day so the final partial day stays inside the range.
            endTime_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeUtil2.getAddTime(endTime_day, 1, TimeUtil2.DATE));
            // The range is checked again after widening, because rounding down the start and
            // adding a day to the end can push a span just under the limit over it.
            int sEv = (int) ((TimeUtil2.getTimeMillis(endTime_day) - TimeUtil2.getTimeMillis(startTime_day)) / 1000);
            if (sEv > 353808000){
                String msg = "结束时间超出范围";
                error(msg, new JSONObject(), moduleContext);
                return;
            }
            LogUtil.e(moduleContext.getContext(), "时间精度天 开始时间："+ startTime_day + "，结束时间：" + endTime_day);
            s = bleSDK.getTemporaryPwdTime(lockUser, startTime_day, endTime_day);
            success(s, new JSONObject(), moduleContext);
        }else {
            String msg = "开始时间和结束时间之差必须小于4000天";
            error(msg, new JSONObject(), moduleContext);
        }
    }

    /**
     * Applies the given time range to the lock's Bluetooth user settings.
     */
    public void jsmethod_setAddBluetoothUserStatus(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        log("startTime:" + startTime + ",endTime:" + endTime);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        lockUser.setStartTime(startTime);
        lockUser.setEndTime(endTime);
        log(lockUser.toString());
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.setAddBluetoothUserStatus(lockUser, new BluetoothCallback(moduleContext));
    }

    /**
     * Restarts Bluetooth through the SDK; no lock credentials are needed.
     */
    public void jsmethod_reStartBluetooth(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.reStartBluetooth(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                success(result, new JSONObject(), moduleContext);
            }
            @Override
            public void onFailed(String reason) {
                error(reason, new JSONObject(), moduleContext);
            }
        });
    }

    /**
     * Changes the validity window of the key at updataIndex; the index is read as an int and is
     * not checked for emptiness like the string arguments.
     */
    public void jsmethod_updataKeyTime(final UZModuleContext moduleContext){
        if (isNull_UZModuleContext(moduleContext)) {
            return;
        }
        getLockInfo(moduleContext);
        String startTime = moduleContext.optString("startTime");
        String endTime = moduleContext.optString("endTime");
        int updataIndex = moduleContext.optInt("updataIndex");
        log("startTime:" + startTime + ",endTime:" + endTime + ",updataIndex:" + updataIndex);
        if (isNull_LockInfo(moduleContext)) { return; }
        if (isNull_CallBack(startTime, moduleContext)) { return; }
        if (isNull_CallBack(endTime, moduleContext)) { return; }

        LockUser lockUser = getLockUser(userId, index, openPwd, mac, name);
        lockUser.setStartTime(startTime);
        lockUser.setEndTime(endTime);
        log(lockUser.toString());
        BleSDK bleSDK = getBleSDK(moduleContext.getContext());
        bleSDK.updataKeyTime(lockUser, updataIndex, new BluetoothCallback(moduleContext));
    }

    /**
     * Note the key spellings: "userId" is lower camel case, while "Index", "OpenPwd", "Mac" and
     * "Name" start with capitals; the password is masked in the log.
     */
    private void getLockInfo(UZModuleContext moduleContext){
        userId = moduleContext.optString("userId");
        index = moduleContext.optString("Index");
        openPwd = moduleContext.optString("OpenPwd");
        mac = moduleContext.optString("Mac");
        name = moduleContext.optString("Name");
        LogUtil.e(moduleContext.getContext(), "userId:" + userId + ",index:" + index + ",openPwd:" + (TextUtils.isEmpty(openPwd) ? "" : "***")
                + ",mac:" + mac + ",name:" + name);
    }

    /**
     * Builds the LockUser that most lock calls send; index must be a decimal integer string, or
     * Integer.parseInt throws NumberFormatException.
     */
    private LockUser getLockUser(String userId, String index, String openPwd, String bleMac, String bleName) {
        LockUser lockUser = new LockUser();
        lockUser.setUserId(userId);
        lockUser.setUserIndex(Integer.parseInt(index));
        lockUser.setOpenLockPwd(openPwd);
        // The opening-password key is a fixed constant string, not a caller argument.
        lockUser.setOpenPwdKey("YOUR_OPEN_PWD_KEY");
        lockUser.setbleMac(bleMac);
        lockUser.setbleName(bleName);
        return lockUser;
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so the caller gets one
     * error reply even if several values are missing.
     */
    private boolean isNull_LockInfo(UZModuleContext moduleContext){
        if (isNull_CallBack(userId, moduleContext)){ return true; }
        if (isNull_CallBack(index, moduleContext)){ return true; }
        if (isNull_CallBack(openPwd, moduleContext)){ return true; }
        if (isNull_CallBack(mac, moduleContext)){ return true; }
        if (isNull_CallBack(name, moduleContext)){ return true; }
        return false;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing; on a miss, the error reply goes out
     * before true is returned, so callers only need to return.
     */
    private boolean isNull_CallBack(String string ,UZModuleContext moduleContext){
        JSONObject ret = new JSONObject();
        if (TextUtils.isEmpty(string)){
            putJson(ret, KEY_code, error);
            putJson(ret, KEY_errorStr, "传入数据为 null");
            moduleContext.error(ret);
            return true;
        }
        return false;
    }

    /**
     * Reuses the caller's ret object and writes the message under resultJson with code 100.
     */
    private void success(String msg ,JSONObject ret, UZModuleContext moduleContext){
        putJson(ret, KEY_code, success);
        putJson(ret, KEY_resultJson, msg);
        moduleContext.success(ret);
    }

    /**
     * Failure counterpart of success(): it writes code 500 and puts the message under errorJson.
     */
    private void error(String msg ,JSONObject ret, UZModuleContext moduleContext){
        putJson(ret, KEY_code, error);
        putJson(ret, KEY_errorJson, msg);
        moduleContext.error(ret);
    }

    /**
     * org.json rejects null keys and non-finite doubles; such a failure is only printed, so the
     * reply is still sent without that key.
     */
    private void putJson(JSONObject jsonObject, String key, Object value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes through android.util.Log only while isLog is true; the SDK's own LogUtil output is
     * not affected.
     */
    private void log(String msg){
        if (isLog){
            Log.e(TAG, msg);
        }
    }

    /**
     * Public, so the host can call it as well as the constructor.
     */
    public void openLog() {
        isLog = true;
    }

    public void closeLog() {
        isLog = false;
    }
}
