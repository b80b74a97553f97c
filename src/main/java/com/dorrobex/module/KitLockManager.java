/*
 * Connects JavaScript calls from a UZModule to a Bluetooth door-lock SDK, keeping one KitLockModel
 * per lock MAC string. Almost every public method first looks up the model, starts one SDK
 * operation with an anonymous callback, and turns the SDK status codes into JSON results on the
 * same UZModuleContext. getKitLockModel creates a model on demand. getKitLockModelAndResult only
 * looks one up and reports a not-initialized error when it is missing. So the calls that go
 * through getKitLockModel (initialization, connect, createAdmin and the two listener removals)
 * must have run for a MAC before the others work. Two side maps, also keyed by MAC, hold
 * fingerprint-registration progress and OTA tools.
 */
package com.dorrobex.module;

import android.text.TextUtils;

import ch.ble.lib.listener.OnBleConnectChangedListener;

import com.dorrobex.util.Tool;
import com.ch.sdk.ChErrorCode;
import com.ch.sdk.ChSdkCallback;
import com.ch.sdk.KitLockModel;
import com.ch.sdk.KitRecordModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance HashMaps keyed by the exact MAC string that JS passes in. A MAC
 * written in another case or format therefore gets a separate model, a separate fingerprint entry
 * and a separate OTA tool.
 */
public class KitLockManager {

    /**
     * The one shared instance, created lazily by getClient.
     */
    private static KitLockManager mClient;
    /**
     * Models by MAC. getKitLockModel is the only place that adds entries, and destroy is the only
     * place that removes them.
     */
    private HashMap<String, KitLockModel> mLockMap = new HashMap<>();

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists. The
     * inner test, under the class lock, stops two threads that both saw null from each building an
     * instance.
     */
    public static KitLockManager getClient() {
        if (mClient == null) {
            synchronized (KitLockManager.class) {
                if (mClient == null) {
                    mClient = new KitLockManager();
                }
            }
        }
        return mClient;
    }

    /**
     * Private, so instances come only from getClient.
     */
    private KitLockManager() {

    }
    /**
     * 初始化 开锁数据
     *
     * @param blemac
     * @param rawData
     * @param moduleContext
     */
    public void initializeLockInternalData(String blemac, String rawData, UZModuleContext moduleContext) {
        // Creates the model if absent, so this call is one of the ways a MAC becomes known to the
        // getKitLockModelAndResult checks used elsewhere.
        KitLockModel kitLockModel = getKitLockModel(blemac);

        // A false return from the SDK and a null lock snapshot both fall through to the same
        // parameter-invalid error below. Only a successful parse that also yields a snapshot
        // returns code 0 with the snapshot.
        if (kitLockModel.initializeInternalData(blemac, rawData)) {
            JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
            if (jsonObject != null) {
                moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                return;
            }
        }

        moduleContext.success(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "rawData 数据错误，初始化失败"));
    }


    /**
     * Get-or-create, so it never returns null. A new model has its MAC set before it is stored, so
     * later lookups find it under the same key.
     */
    public KitLockModel getKitLockModel(String mac) {
        KitLockModel model = mLockMap.get(mac);
        if (model == null) {
            model = new KitLockModel();
            model.setBlemac(mac);
            mLockMap.put(mac, model);
        }
        return model;
    }

    /**
     * Lookup without creation. On a miss it has already sent an error to JS, so callers only
     * return on null and must not report a second time. On a hit it sends nothing.
     */
    public KitLockModel getKitLockModelAndResult(String mac, UZModuleContext moduleContext) {
        KitLockModel model = mLockMap.get(mac);
        if (model == null) {
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_DATA_ERROR, "请先初始化设备"));
        }
        return model;
    }

    /**
     * js 调用连接
     *
     * @param mac
     */
    public void connect(String mac) {
        // Only makes sure a model exists for the MAC. It sends nothing back to JS, so the JS
        // caller gets no result from this call.
        getKitLockModel(mac);
    }

    /**
     * 监听设备的连接状态
     *
     * @param mac
     * @param moduleContext
     */
    public void registerConnectListener(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Each connection event reports isConnected with the false flag, as every repeated report
        // in this class does, so the same JS callback keeps receiving events. A disconnect passes
        // the SDK's own code through as the result code. A timeout uses the connect-error code.
        kitLockModel.registerConnectListener(new OnBleConnectChangedListener() {
            @Override
            public void onConnected(String s) {
                JSONObject jsonObject = Tool.getJsonObjToResult(0, "连接成功", "isConnected", true);
                moduleContext.success(jsonObject, false);
            }

            @Override
            public void onDisconnected(String s, int i) {
                JSONObject jsonObject = Tool.getJsonObjToResult(i, "连接已断开", "isConnected", false);
                moduleContext.success(jsonObject, false);
            }

            @Override
            public void onConnectTimeout(String s) {
                JSONObject jsonObject = Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_CONNECT_ERROR, "连接超时", "isConnected", false);
                moduleContext.success(jsonObject, false);
            }
        });
        // Sends the current state right away, so JS learns whether the lock is already connected
        // without waiting for the next change.
        JSONObject jsonObject = Tool.getJsonObjToResult(0, "正在监听连接状态....", "isConnected", kitLockModel.isConnected());
        moduleContext.success(jsonObject, false);
    }

    /**
     * 取消监听
     *
     * @param mac
     * @param moduleContext
     */
    public void unregisterConnectChangedListener(String mac, UZModuleContext moduleContext) {
        // The JS callback is interrupted before the listener is removed. This goes through
        // getKitLockModel, so a MAC with no model gets a new empty one rather than an error.
        moduleContext.interrupt();
        KitLockModel kitLockModel = getKitLockModel(mac);
        kitLockModel.unregisterConnectChangedListener(null);

    }


    /**
     * 创建管理员
     *
     * @param mac
     * @param userNo
     * @param pwd
     */
    public void createAdmin(String mac, long userNo, String pwd, int pwdLen, int addDay, int minManagerId, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModel(mac);
        kitLockModel.setBlemac(mac);
        // Works for any MAC, because the model was created above if missing. Status 0 returns the
        // lock snapshot, whose success text describes admin creation as still in progress.
        // saveAdmin takes an isSave flag, which is passed on to saveCreateAdminResult.
        kitLockModel.createAdmin(userNo, pwd, pwdLen, addDay, minManagerId, new ChSdkCallback.LoginResultCallback() {
            @Override
            public void onResult(int createAdminStatus, int extra) {
                if (createAdminStatus == 0) {
                    JSONObject resultValue = Tool.getJSONObjToLock(kitLockModel);

                    if (resultValue != null) {
                        moduleContext.success(Tool.getJsonObjToResult(0, "操作成功，正在创建管理员", resultValue));
                    } else {
                        moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_DATA_ERROR, Tool.getErrorMsg(ChErrorCode.ERROR_CODE_DATA_ERROR)));
                    }
                } else {
                    String msg = "创建失败";
                    // Only the already-existing status gets its own message. Every other nonzero
                    // status keeps the generic failure text, but its value is still passed through
                    // as the error code.
                    if (ChErrorCode.ERROR_CODE_ADMIN_ALREADY_EXISTED == createAdminStatus) {
                        msg = "管理员已存在";
                    }
                    moduleContext.error(Tool.getJsonObjToResult(createAdminStatus, msg));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    /**
     * 登录 管理员
     *
     * @param mac
     * @param moduleContext
     */
    public void loginAdmin(String mac, UZModuleContext moduleContext) {
        final KitLockModel kit = getKitLockModelAndResult(mac, moduleContext);
        if (kit == null) {
            return;
        }
        // Needs an existing model. Status 0 is sent as the result code together with the lock
        // snapshot. Unlike createAdmin, the snapshot is not checked for null here. Any other
        // status is mapped through Tool's error helper.
        kit.loginAdmin(new ChSdkCallback.LoginResultCallback() {
            @Override
            public void onResult(int status, int extra) {
                if (status == 0) {
                    JSONObject resultValue = Tool.getJSONObjToLock(kit);
                    moduleContext.success(Tool.getJsonObjToResult(status, "登录成功", resultValue));
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(status));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void saveAdmin(String mac, boolean isSave, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // isSave is forwarded unchanged. Any nonzero status is reported with the fixed
        // set-admin-fail code, so the SDK's own status does not reach JS.
        kitLockModel.saveCreateAdminResult(isSave, new ChSdkCallback.LoginResultCallback() {
            @Override
            public void onResult(int status, int extra) {
                if (status == 0) {
                    moduleContext.success(Tool.getJsonObjToResult(0, "创建成功"));
                } else {
                    // The SDK status is dropped here. Callers that need the exact reason only get
                    // it through onFail.
                    moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_SET_ADMIN_FAIL, "管理员创建失败，内部数据错误"));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });

    }


    /**
     * 开锁
     *
     * @param mac
     * @param openDoorTimeout 蓝牙开锁超时时间
     */
    public void openDoor(String mac, long openDoorTimeout, UZModuleContext moduleContext) {
        final KitLockModel kit = getKitLockModelAndResult(mac, moduleContext);
        if (kit == null) {
            return;
        }
        // onReady reports with the false flag, so the final unlock result can still be delivered
        // on the same callback afterwards. openDoorTimeout is passed straight to the SDK.
        kit.openDoorWithTime(openDoorTimeout, new ChSdkCallback.OpenDoorResultCallback() {
            @Override
            public void onResult(int i, boolean isBinded, int battery, String deviceTime) {
                // Status 0 with isBinded false and status 2 both end in the same admin-not-exist
                // error, so JS cannot tell them apart. Status 1 maps to key invalid, 255 to device
                // busy, and any other value to operation failed.
                switch (i) {
                    case 0: {
                        JSONObject jsonObject = Tool.getJSONObjToLock(kit);
                        // battery and deviceTime are added to the snapshot before the bind check.
                        // Only the bound branch sends the snapshot, so an unbound lock's battery
                        // never reaches JS.
                        try {
                            jsonObject.put("battery", battery);
                            jsonObject.put("deviceTime", deviceTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!isBinded) {
                            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_ADMIN_NOT_EXIST, "开锁成功,门锁已被重置，请重新绑定！"));
                        } else {
                            moduleContext.success(Tool.getJsonObjToResult(i, "开锁成功", jsonObject));
                        }
                    }
                    break;
                    case 1: {
                        moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_KEY_INVALID, "开锁失败，钥匙已过期"));
                    }
                    break;
                    case 2: {
                        //门锁未绑定
                        moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_ADMIN_NOT_EXIST, "开锁成功,门锁已被重置，请重新绑定！"));
                    }
                    break;
                    case 255: {
                        moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_DEVICE_BUSY, "设备正忙，请稍后再试"));
                    }
                    break;
                    default: {
                        // 操作失败
                        moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_OPERATION_FAIL, "操作失败"));
                    }
                    break;
                }

            }

            @Override
            public void onReady() {
                // Progress report, not a final result. The code is the SDK's connected-success
                // constant rather than 0.
                moduleContext.success(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_CONNECTED_SUCCESS, "已连接上门锁，正准备开锁"), false);
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void restoreDevice(String mac, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Uses the admin password already stored on the model, so the model must have admin data
        // from an earlier initialize, create or login.
        kitLockModel.restoreDevice(kitLockModel.adminPassword, new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                // The admin-not-exist code counts as success too. Restoring a lock that is already
                // reset still reports code 0.
                if (i == 0 || i == ChErrorCode.ERROR_CODE_ADMIN_NOT_EXIST) {
                    moduleContext.success(Tool.getJsonObjToResult(0, "恢复出厂设置成功!"));
                } else {
                    moduleContext.error(Tool.getJsonObjToResult(i, Tool.getErrorMsg(i)));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void addPassword(String mac, String pwdName, String startTime, String endTime, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // The first argument is fixed at 0. On success the uflag from the SDK is added to the
        // snapshot with ktype 1. saveKey and deleteKey both take a uflag value as input.
        kitLockModel.addPassword(0, pwdName, startTime, endTime, new ChSdkCallback.AddKeyCallback() {
            @Override
            public void onResult(int i, int uflag) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    try {
                        jsonObject.put("uflag", uflag);
                        jsonObject.put("ktype", 1);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void saveKey(String mac, int uflag, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // uflag is forwarded as given. Only status 0 is success, and it returns a plain ok with no
        // snapshot.
        kitLockModel.saveUser2Ble(uflag, new ChSdkCallback.BleSaveUserCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void registerRf(String mac, int pwdLen, String startTime, String endTime, UZModuleContext moduleContext) {

        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }

        // The second argument is fixed at 0. Statuses 4 and 5 are progress steps sent with the
        // false flag, so the final result can still arrive on the same callback. Any other nonzero
        // status is an error.
        kitLockModel.registerRfCard(pwdLen, 0, startTime, endTime, new ChSdkCallback.AddRfCallback() {
            @Override
            public void onResult(int status, int uflag, long cardNo, boolean isADP) {
                if (status == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    try {
                        // ktype is 12 when isADP is true and 2 otherwise. Example: status 0 with
                        // isADP false gives ktype 2, isADPUCard false, plus uflag and cardId.
                        jsonObject.put("ktype", isADP ? 12 : 2);
                        jsonObject.put("uflag", uflag);
                        jsonObject.put("cardId", cardNo);
                        jsonObject.put("isADPUCard", isADP);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (status == 4) {
                    moduleContext.success(Tool.getJsonObjToResult(status, "请在门锁面板上刷卡"), false);
                } else if (status == 5) {
                    moduleContext.success(Tool.getJsonObjToResult(status, "已检测到IC卡，准备发卡"), false);
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(status));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void getPassword(String mac, long loopTime, String startTime, String endTime, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // The SDK builds the password from loopTime and the start and end times. Failures arrive
        // in onFail as numbered reasons.
        kitLockModel.getPassword(loopTime, startTime, endTime, new ChSdkCallback.CreatePasswordCallback() {
            @Override
            public void onResult(String pwd) {
                // TextUtils.isEmpty treats both null and "" as a failed generation.
                if (TextUtils.isEmpty(pwd)) {
                    moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_OPERATION_FAIL, "密码生成失败，请重试"));
                } else {
                    // A new JSONObject, not the lock snapshot, so only the password and ktype 7 go
                    // back.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("password", pwd);
                        jsonObject.put("ktype", 7);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int i) {
                // Codes 1 to 16 each get their own text. Any other code leaves msg empty.
                String msg = "";
                if (i == 1) {
                    msg = "请选择结束时间";
                } else if (i == 2) {
                    msg = "时间间隔太短,必须超过1小时";
                } else if (i == 3) {
                    msg = "结束日期距离当前时间太短";
                } else if (i == 4) {
                    msg = "同时选择了开始时间和结束时间，小时必须相同";
                } else if (i == 5) {
                    msg = "锁数据错误";
                } else if (i == 6) {
                    msg = "开始时间和结束时间跨度不能超过2年";
                } else if (i == 7) {
                    msg = "时间日期格式不正确 yyyy-MM-dd HH:mm";
                } else if (i == 8) {
                    msg = "动态密码系统已关闭";
                } else if (i == 9) {
                    msg = "参数错误";
                } else if (i == 10) {
                    msg = "开始时间请选择最近的时间";
                } else if (i == 11) {
                    msg = "结束时间请选择最近的时间";
                } else if (i == 12) {
                    msg = "开始时间距离当前时间不能超过1.5年";
                } else if (i == 13) {
                    msg = "请选择生效时间";
                } else if (i == 14) {
                    msg = "生效时间不能小于当前时间";
                } else if (i == 15) {
                    msg = "生效时间不能大于或等于结束时间";
                } else if (i == 16) {
                    msg = "有效期超过90天时，生效时间的小时与结束时间的小时必须相同";
                }
                // The outer code is always parameter-invalid, and the SDK reason travels in the
                // code and msg fields. Example: failure 7 gives code 7 with the date-format text.
                JSONObject jsonObject =  Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "参数错误", "code", i, "msg", msg);
                moduleContext.error(jsonObject);
            }
        });
    }

    public void getOncePassword(String mac, long loopTime, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Same flow as getPassword, but with no start or end time. Success sends ktype 6. The
        // onFail code-to-text table is identical, so a change to one table needs the same change
        // in the other.
        kitLockModel.get1TimePassword(loopTime, new ChSdkCallback.CreatePasswordCallback() {
            @Override
            public void onResult(String pwd) {
                if (TextUtils.isEmpty(pwd)) {
                    moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_OPERATION_FAIL, "密码生成失败，请重试"));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("password", pwd);
                        jsonObject.put("ktype", 6);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int i) {
                String msg = "";
                if (i == 1) {
                    msg = "请选择结束时间";
                } else if (i == 2) {
                    msg = "时间间隔太短,必须超过1小时";
                } else if (i == 3) {
                    msg = "结束日期距离当前时间太短";
                } else if (i == 4) {
                    msg = "同时选择了开始时间和结束时间，小时必须相同";
                } else if (i == 5) {
                    msg = "锁数据错误";
                } else if (i == 6) {
                    msg = "开始时间和结束时间跨度不能超过2年";
                } else if (i == 7) {
                    msg = "时间日期格式不正确 yyyy-MM-dd HH:mm";
                } else if (i == 8) {
                    msg = "动态密码系统已关闭";
                } else if (i == 9) {
                    msg = "参数错误";
                } else if (i == 10) {
                    msg = "开始时间请选择最近的时间";
                } else if (i == 11) {
                    msg = "结束时间请选择最近的时间";
                } else if (i == 12) {
                    msg = "开始时间距离当前时间不能超过1.5年";
                } else if (i == 13) {
                    msg = "请选择生效时间";
                } else if (i == 14) {
                    msg = "生效时间不能小于当前时间";
                } else if (i == 15) {
                    msg = "生效时间不能大于或等于结束时间";
                } else if (i == 16) {
                    msg = "有效期超过90天时，生效时间的小时与结束时间的小时必须相同";
                }
                JSONObject jsonObject = Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_PARAMETER_INVALID, "参数错误", "code", i,"msg", msg);

                moduleContext.error(jsonObject);
            }
        });
    }

    public void getClearPassword(String mac, long loopTime, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Synchronous: the SDK returns the code directly, so the result goes to JS before this
        // method returns. A non-empty code is sent with ktype 10.
        String pwd = kitLockModel.getClearPasswordCode(loopTime);
        if (TextUtils.isEmpty(pwd)) {
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_OPERATION_FAIL, "密码生成失败，请重试"));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("password", pwd);
                jsonObject.put("ktype", 10);
                moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void readTime(String mac, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // onResult sends success with the snapshot for any status, including a nonzero one. Only
        // onFail produces an error here.
        kitLockModel.getLockTime(new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void syncTime(String mac, long syncTime, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // syncTime is passed through unchanged. Status 0 returns the snapshot, built inside the
        // callback, so it reflects the model after the sync.
        kitLockModel.syncTime(syncTime, new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void updateLockConfig(String mac, int autoLockSecond, int shockMode, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Same result pattern as syncTime: status 0 returns the snapshot, anything else goes
        // through Tool's error mapping. Both values are forwarded unchanged.
        kitLockModel.updateConfig(autoLockSecond, shockMode, new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));

                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }

            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void setRetryTimes(String mac, int num, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // num is forwarded unchanged. The result is handled the same way as in updateLockConfig.
        kitLockModel.setRetryTimes(num, new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));

                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void setDoorOpenSeconds(String mac, int seconds, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // seconds is forwarded unchanged. The result is handled the same way as in
        // updateLockConfig.
        kitLockModel.setDoorOpenSeconds(seconds, new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));

                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }


    /**
     * Per-MAC fingerprint-registration progress. It stays null until the first registerFinger and
     * is never cleared by destroy.
     */
    private HashMap<String, LockTemp> mTempMap;

    /**
     * Get-or-create, and the entry is cleared every time. Each registerFinger call therefore
     * starts from a clean state, even if an earlier registration for the same MAC stopped partway.
     */
    private LockTemp getLockTemp(String mac) {
        if (mTempMap == null) {
            mTempMap = new HashMap<>();
        }
        LockTemp temp = mTempMap.get(mac);
        if (temp == null) {
            temp = new LockTemp();
            mTempMap.put(mac, temp);
        }
        // Clearing happens for existing and new entries alike, before registerFinger writes the
        // new starting values.
        temp.clear();
        return temp;
    }

    public void registerFinger(String mac, int userNo, int currentStep, int minUserIndex, String startTime, String endTime, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);

        if (kitLockModel == null) {
            return;
        }
        // The starting index, step and time window are recorded so the callback can send the next
        // step with updated values.
        final LockTemp lockTemp = getLockTemp(mac);
        lockTemp.fingerIndex = userNo;
        lockTemp.step = currentStep;
        lockTemp.startDate = startTime;
        lockTemp.endDate = endTime;
        lockTemp.isAddFinger = true;
        // Each follow-up addFinger passes this same callback object (this). One callback therefore
        // drives the whole multi-step registration, and every step report goes to the same JS
        // context.
        addFinger(kitLockModel, userNo, currentStep,startTime,endTime,new ChSdkCallback.RegisterFingerCallback() {
            @Override
            public void onResult(int i, int userNo, int step, int uflag) {
                // Status 0 ends the registration and reports ktype 3, uflag, fingerIndex and step
                // as returned by the SDK.
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    try {
                        jsonObject.put("ktype", 3);
                        jsonObject.put("uflag", uflag);
                        jsonObject.put("fingerIndex", userNo);
                        jsonObject.put("step", step);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (i == 4) {
                    moduleContext.success(Tool.getJsonObjToResult(i, "请按下手指", "fingerIndex", userNo, "step", currentStep), false);
                } else if (i == 5) {
                    // Status 5 means one press is done, so the step advances by one from the step
                    // the SDK reported. The progress text itself carries currentStep, the step
                    // this registration started with.
                    moduleContext.success(Tool.getJsonObjToResult(i, "请抬起手指", "fingerIndex", userNo, "step", currentStep), false);
                    lockTemp.step = step + 1;
                    lockTemp.fingerIndex = userNo;
                    // On isNew8018 locks, once the step passes totalFingerRegTimes, the index is
                    // sent with 0x80 ORed in. Example: with totalFingerRegTimes 4, a step-4 report
                    // makes step 5, and index 3 is sent as 0x83, which is 131.
                    if (kitLockModel.isNew8018()) {
                        if (lockTemp.step > kitLockModel.totalFingerRegTimes) {
                            addFinger(kitLockModel, (0x80 | lockTemp.fingerIndex), lockTemp.step,startTime,endTime, this);
                        } else {
                            addFinger(kitLockModel, lockTemp.fingerIndex, lockTemp.step,startTime,endTime, this);
                        }
                    } else {
                        // Other locks use three steps per index. After step 3 the step goes back
                        // to 1 and the index becomes userNo + 1. Example: a step-3 report for
                        // index 5 continues at index 6, step 1.
                        if (lockTemp.step > 3) {
                            lockTemp.step = 1;
                            lockTemp.fingerIndex = userNo + 1;
                        }
                        addFinger(kitLockModel, lockTemp.fingerIndex, lockTemp.step,startTime,endTime, this);
                    }
                } else if (i == 7) {
                    // Status 7 resends the stored index and step unchanged, so the same press is
                    // requested again.
                    moduleContext.success(Tool.getJsonObjToResult(i, "请按下手指", "fingerIndex", userNo, "step", currentStep), false);
                    addFinger(kitLockModel, lockTemp.fingerIndex, lockTemp.step,startTime,endTime, this);
                } else if (i == 173) {
                    // Status 173 restarts at step 1, keeping the stored index.
                    lockTemp.step = 1;
                    moduleContext.success(Tool.getJsonObjToResult(i, "请按下手指", "fingerIndex", userNo, "step", currentStep), false);
                    addFinger(kitLockModel, lockTemp.fingerIndex, lockTemp.step,startTime,endTime, this);
                } else {
                    // For the two full-capacity codes, cancel(mac) stops the running operation
                    // before the error is sent. Other codes only send the error.
                    if (i == ChErrorCode.ERROR_CODE_KEY_FULL_CAPACITY || i == ChErrorCode.ERROR_CODE_FINGER_FULL_CAPACITY) {
                        //停止添加
                        cancel(mac);
                    }
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                // Marks the registration as no longer running, after the error has been sent.
                lockTemp.isAddFinger = false;
            }
        });
    }

    /**
     * Every step of the chain goes through here. It fixes the SDK's third argument at 0 and
     * forwards the time window unchanged.
     */
    private void addFinger(KitLockModel kitLockModel, int userNo, int step,String startTime,String endTime, ChSdkCallback.RegisterFingerCallback resultCallback) {
        kitLockModel.registerFinger(userNo, step, 0,startTime,endTime, resultCallback);
    }

    /**
     * Sends nothing to JS and does nothing for an unknown MAC, because it reads mLockMap directly
     * and creates no model.
     */
    public void cancel(String mac) {
        KitLockModel kitLockModel = mLockMap.get(mac);
        if (kitLockModel == null) {
            return;
        }
        // Connected takes priority over connecting. A lock that is neither connected nor
        // connecting is left alone.
        if (kitLockModel.isConnected()) {
            // 连接成功，取消正在发生的操作,比如正在注册指纹
            kitLockModel.cancelOperation();
        } else if (kitLockModel.isConnecting()) {
            //已经发起连接
            kitLockModel.cancel();
        }
    }

    public void resetKey(String mac, int operateType, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // operateType is forwarded unchanged. Status 0 returns the snapshot, and anything else is
        // a mapped error.
        kitLockModel.resetUser(operateType, new ChSdkCallback.EditPasswordCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject));

                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }


    public void removeLockListener(String mac, UZModuleContext moduleContext) {
        moduleContext.interrupt();
        // The JS callback is interrupted first. The model comes from getKitLockModel, so
        // unregistering also works for a MAC that was never initialized.
        KitLockModel kitLockModel = getKitLockModel(mac);
        if (kitLockModel == null) {
            return;
        }
        kitLockModel.unregisterLockInfoChangeListener();
    }


    public void setLockInfoChangeListener(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);

        if (kitLockModel == null) {
            return;
        }

        // Every event, including errors, is sent with the false flag, so the listener's JS
        // callback stays open for later events. Uploaded records use code 191.
        kitLockModel.setLockInfoChangeListener(new ChSdkCallback.OnLockNotifyListener() {
            @Override
            public void onUploadingRecordSilence(int p1, int p2, KitRecordModel kitRecordModel) {
                JSONObject jsonObject = Tool.getJsonObjToResult(191, "ok", Tool.getRecordJSONObject(p2, p1, kitRecordModel));
                moduleContext.success(jsonObject, false);
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i), false);

            }

            @Override
            public void onBoardReqCheckAdmin(byte[] bytes) {
                // Only the byte at index 4 is forwarded, masked with 0xff to an unsigned 0 to 255
                // under reqAuth with code 202. Example: byte -1 becomes 255.
                JSONObject jsonObject = Tool.getJsonObjToResult(202, "ok", "reqAuth", bytes[4] & 0xff);
                moduleContext.success(jsonObject, false);
            }
        });

        // Confirms right away that the listener is installed, before any lock event arrives.
        JSONObject jsonObject = Tool.getJsonObjToResult(0, "正在监听门锁上传信息...");
        moduleContext.success(jsonObject, false);

    }

    public void resBoardCheckAdmin(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);

        if (kitLockModel == null) {
            return;
        }
        // Replies to the lock's reqAuth request. Status 0 means authorized, and anything else is a
        // mapped error.
        kitLockModel.resBoardCheckAdmin(new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    moduleContext.success(Tool.getJsonObjToResult(0, "授权成功"));
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    public void readRecord(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }

        // Each record is pushed with code 175 and the false flag. Like the listener, it passes the
        // second counter first to getRecordJSONObject.
        kitLockModel.uploadingRecord(new ChSdkCallback.ReadRecordCallback() {
            @Override
            public void onUploading(int i, int i1, KitRecordModel kitRecordModel) {
                JSONObject jsonObject = Tool.getJsonObjToResult(175, "ok", Tool.getRecordJSONObject(i1, i, kitRecordModel));
                moduleContext.success(jsonObject, false);
            }


            @Override
            public void onComplete() {
                // Sent without the false flag, so this is the final result of the read.
                moduleContext.success(Tool.getJsonObjToResult(0, "ok", "complete", true));
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }


    public void deleteKey(String mac, int uflag, int ktype, String pwd, UZModuleContext moduleContext) {
        final KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // A nonzero uflag deletes by flag, and status 2 also counts as success there. Otherwise
        // only ktype 7 with a non-empty pwd deletes that password, and status 3 counts as success.
        if (uflag != 0) {
            kitLockModel.removeUserByFlag(uflag, new ChSdkCallback.EditPasswordCallback() {
                @Override
                public void onResult(int i) {
                    if (i == 0 || i == 2) {
                        JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject), false);
                    } else {
                        moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                    }
                }

                @Override
                public void onFail(int i) {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            });
        } else if (ktype == 7 && !TextUtils.isEmpty(pwd)) {

            // Success here and in the uflag branch is sent with the false flag, like the edit
            // results from getEditPasswordCallback.
            kitLockModel.deletePassword(pwd, ktype, new ChSdkCallback.EditPasswordCallback() {
                @Override
                public void onResult(int i) {
                    if (i == 0 || i == 3) {
                        JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                        moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject), false);
                    } else {
                        moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                    }
                }

                @Override
                public void onFail(int i) {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            });
        }
    }

    //修改密码、指纹、卡的 开始、结束时间
    public void updateKeyTime(String mac, int flag, int type, String pwd, String startTime, String endTime, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Chooses one of three SDK calls. flag 0 with a non-empty pwd goes to
        // modifyDyPasswordTime. A nonzero flag with type 1 goes to modifyPasswordTimeOfFlag.
        if (flag == 0 && !TextUtils.isEmpty(pwd)) {
            kitLockModel.modifyDyPasswordTime(pwd, startTime, endTime, getEditPasswordCallback(kitLockModel, type, moduleContext));
        } else {
            // Everything else goes to modifyKeyTime, including flag 0 without a pwd and a nonzero
            // flag with any type other than 1.
            if (flag != 0 && type == 1) {
                kitLockModel.modifyPasswordTimeOfFlag(flag, startTime, endTime, getEditPasswordCallback(kitLockModel, type, moduleContext));
            } else {
                kitLockModel.modifyKeyTime(flag, startTime, endTime, getEditPasswordCallback(kitLockModel, type, moduleContext));
            }
        }
    }

    public void updatePassword(String mac, int flag, String pwd, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Replaces the password stored under flag. The result is reported through the shared edit
        // callback.
        kitLockModel.modifyPasswordOfFlag(flag, pwd, getEditPasswordCallback(kitLockModel, 0, moduleContext));
    }

    /**
     * Shared result handler for the edit calls. Status 0 sends the snapshot with the false flag,
     * and anything else is a mapped error. The type argument is not read in the body.
     */
    private ChSdkCallback.EditPasswordCallback getEditPasswordCallback(KitLockModel kitLockModel, int type, UZModuleContext moduleContext) {
        return new ChSdkCallback.EditPasswordCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    JSONObject jsonObject = Tool.getJSONObjToLock(kitLockModel);
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok", jsonObject), false);
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        };
    }

    /**
     * 设置记录是否已保存
     *
     * @param mac
     * @param recordNo
     * @param moduleContext
     */
    public void markRecordSaved(String mac, long recordNo, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }

        // recordNo is forwarded unchanged. Status 0 returns a plain ok.
        kitLockModel.markRecordSaved(recordNo, new ChSdkCallback.SetLockInfoCallback() {
            @Override
            public void onResult(int i) {
                if (i == 0) {
                    moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }

            @Override
            public void onFail(int i) {
                // A send timeout only interrupts the JS callback, so JS receives neither success
                // nor error for it. Every other failure is reported.
                if (i == ChErrorCode.ERROR_CODE_CMD_SEND_TIMEOUT) {
                    moduleContext.interrupt();
                } else {
                    moduleContext.error(Tool.getErrorJSONObjectToResult(i));
                }
            }
        });

    }


    /**
     * 取消当前操作
     */
    public void cancelOperation(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Reports ok right after the call, without waiting for any SDK callback, so ok does not
        // confirm that anything was cancelled.
        kitLockModel.cancelOperation();
        moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
    }

    public void disconnect(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Like cancelOperation, it reports ok immediately after asking the model to disconnect.
        kitLockModel.disconnect();
        moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
    }


    public void destroy(String mac) {
        // Unknown MACs are ignored silently, with no result to any JS callback.
        KitLockModel model = mLockMap.get(mac);
        if (model == null) {
            return;
        }
        model.destroy();
        // After removal, calls that need a model report the not-initialized error until the MAC is
        // registered again. The fingerprint and OTA maps keep their entries for the MAC.
        mLockMap.remove(mac);
    }

    /**
     * OTA tools by MAC. The map stays null until the first checkOta, which is the only place
     * entries are added.
     */
    private HashMap<String, OtaTool> mTempOtaMap;

    public void checkOta(String mac, String product, String firmware, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // Creates this MAC's OtaTool or refreshes it, then lets it check with the same context. So
        // checkOta must come before startOtaUpgrade.
        OtaTool ota = getOta(kitLockModel, product, firmware);
        ota.checkOta(moduleContext);
    }

    public void isConnected(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        moduleContext.success(Tool.getJsonObjToResult(0, "ok", "connected", kitLockModel.isConnected()));
    }

    /**
     * Keyed by the model's blemac, which matches the mac key that getKitLockModel stores.
     */
    private OtaTool getOta(KitLockModel kitLockModel, String product, String firmware) {
        if (mTempOtaMap == null) {
            mTempOtaMap = new HashMap<>();
        }
        // A new tool gets both product and firmware. An existing one gets the model and firmware
        // again but keeps the product it was first created with.
        OtaTool ota = mTempOtaMap.get(kitLockModel.blemac);
        if (ota == null) {
            ota = new OtaTool(kitLockModel, product, firmware);
            mTempOtaMap.put(kitLockModel.blemac, ota);
        } else {
            // a finished update leaves the tool without its lock
            ota.setKitLockModel(kitLockModel, firmware);
        }
        return ota;
    }


    /**
     * Needs both a model and an OTA tool for the MAC.
     */
    public void startOtaUpgrade(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }

        if (mTempOtaMap == null) {
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_DATA_ERROR, "请先检查固件信息"));
            return;
        }
        // A missing map and a missing entry both mean checkOta has not run for this MAC, and they
        // produce the same error.
        OtaTool ota = mTempOtaMap.get(mac);
        if (ota == null) {
            moduleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_DATA_ERROR, "请先检查固件信息"));
            return;
        }
        ota.startOtaUpgrade(moduleContext);
    }

    public void stopOtaUpgrade(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // With no OTA checked, for this MAC or any, there is nothing to stop: that is ok too.
        OtaTool ota = mTempOtaMap == null ? null : mTempOtaMap.get(mac);
        // Stopping sends no separate result. The ok below is sent whether or not a tool existed.
        if (ota != null) {
            ota.stopUpgrade();
        }
        moduleContext.success(Tool.getJsonObjToResult(0, "ok"));
    }

    public void destroyOta(String mac, UZModuleContext moduleContext) {
        KitLockModel kitLockModel = getKitLockModelAndResult(mac, moduleContext);
        if (kitLockModel == null) {
            return;
        }
        // The callback is closed before teardown, so no upgrade progress reaches JS afterwards;
        // with no OTA entry for the MAC it is closed all the same.
        moduleContext.interrupt();
        // The interrupt above has already run, so JS gets no reply on this context either way.
        if (mTempOtaMap == null) return;
        OtaTool ota = mTempOtaMap.get(mac);
        if (ota == null) {
            return;
        }
        // The tool is destroyed before it leaves the map, so the next checkOta for this MAC builds
        // a new one with fresh product and firmware.
        ota.destroy();
        mTempOtaMap.remove(mac);
    }

}
