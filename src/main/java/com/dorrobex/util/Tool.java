/*
 * Builds the JSON objects that report lock data, lock records and operation results, turns error
 * codes into Chinese user messages, checks runtime permissions and location services, and computes
 * an upper-case hex MD5 digest. Result objects share one layout with the keys error_code, msg and
 * an optional data, and getErrorJSONObjectToResult fills msg from getErrorMsg. JSON helpers catch
 * JSONException and print it, so callers get a JSONObject back in every case, except that
 * getJSONObjToLock returns null.
 */
package com.dorrobex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.ch.sdk.ChErrorCode;
import com.ch.sdk.KitLockModel;
import com.ch.sdk.KitRecordModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tool {
    /**
     * Nests the record under "record" and adds the paging values total and index beside it, so a
     * receiver can tell which entry of how many this is.
     */
    public static JSONObject getRecordJSONObject(int total,int index,KitRecordModel mRecordModel){
        JSONObject jsonobj =new JSONObject();
        JSONObject resultobj = new JSONObject();
        try {
            resultobj.put("uflag",mRecordModel.userFlag);
            resultobj.put("ktype",mRecordModel.openType);
            resultobj.put("openTime",mRecordModel.openTime);
            resultobj.put("blemac",mRecordModel.blemac);
            resultobj.put("openDate",mRecordModel.openDate);
            resultobj.put("uIndex",mRecordModel.userIndex_base_1);
            resultobj.put("kdata",mRecordModel.password);
            // Put after all record fields, so a JSONException stops the method before "record",
            // "total" and "index" are added and the object comes back partly filled.
            jsonobj.put("record", resultobj);
            jsonobj.put("total", total);
            jsonobj.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    /**
     * Wraps the lock fields in an object under the key "lk"; isLoginAdmin and isConnected come
     * from method calls on the model, the rest from its fields.
     */
    public static JSONObject getJSONObjToLock(KitLockModel mLockModel){
        JSONObject lockobj= new JSONObject();
        JSONObject mainobj= new JSONObject();
        try {
            lockobj.put("hasAdmin",mLockModel.hasAdmin);
            lockobj.put("isLoginAdmin",mLockModel.isLogin());
            lockobj.put("isConnected",mLockModel.isConnected());
            lockobj.put("deviceType",mLockModel.deviceType);
            lockobj.put("battery",mLockModel.battery);
            lockobj.put("peripheral",mLockModel.peripheral);
            lockobj.put("fwVersion",mLockModel.fwVersion);
            lockobj.put("deviceTime",mLockModel.deviceTime);
            lockobj.put("system_config_d",mLockModel.system_config_d);
            lockobj.put("device_config_d",mLockModel.device_config_d);
            lockobj.put("user_config_d",mLockModel.user_config_d);
            lockobj.put("wifi_config_d",mLockModel.wifi_config_d);
            lockobj.put("wifiId",mLockModel.wifiId);
            lockobj.put("adminGenTime",mLockModel.adminGenTime);
            lockobj.put("retryTimes",mLockModel.retryTimes);
            lockobj.put("doorOpenSeconds",mLockModel.doorOpenSeconds);
            lockobj.put("lockType",mLockModel.lockType);
            lockobj.put("rawData",mLockModel.rawData);
            lockobj.put("blemac",mLockModel.blemac);
            mainobj.put("lk",lockobj);
            return mainobj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws, so callers must handle a null result here, unlike the
        // other builders.
        return null;
    }

    /**
     * An empty permission list returns true, and so does any device below API 23, where
     * permissions are granted at install and this loop is skipped.
     */
    public static boolean checkSelfPermission(Context context,String... permissions) {
        // Context.checkSelfPermission exists only from API 23, so this guard also keeps older
        // devices from calling it.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String str:permissions){
                if (context.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reports true when either the GPS or the network provider is enabled, for example GPS off and
     * network on gives true.
     */
    public static boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Opens the system screen where the user can turn location services on, such as after
     * isLocationServiceEnable returns false.
     */
    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Zero is the error_code that marks success in every result built here.
     */
    public static JSONObject getSuccessObjToResult(String msg){
        return getJsonObjToResult(0,msg);
    }

    /**
     * Two-argument calls bind to this overload rather than the varargs one, so the result has no
     * "data" key.
     */
    public static JSONObject getJsonObjToResult(int error_code,String msg){
        JSONObject result_obj= new JSONObject();
        try {
            result_obj.put("error_code",error_code);
            result_obj.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result_obj;
    }

    /**
     * A JSONObject third argument selects this overload, which puts the given object as "data"
     * rather than building one.
     */
    public static JSONObject getJsonObjToResult(int error_code,String msg,JSONObject dataobj){
        JSONObject result_obj= new JSONObject();
        try {
            result_obj.put("error_code",error_code);
            result_obj.put("msg",msg);
            result_obj.put("data",dataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result_obj;
    }

    /**
     * Takes alternating keys and values and gathers them into a new "data" object; for example (0,
     * "ok", "count", 3) gives data {"count":3}.
     */
    public static JSONObject getJsonObjToResult(int error_code,String msg,Object... argvs){
        JSONObject result_obj= new JSONObject();
        JSONObject deta_obj= new JSONObject();
        try {
            result_obj.put("error_code",error_code);
            result_obj.put("msg",msg);
            int i =0,l=argvs.length;
            while (i<l){
                // Each key at an even index must be a String or this cast throws
                // ClassCastException.
                deta_obj.put((String)argvs[i],argvs[i+1]);
                i = i+2;
            }
            result_obj.put("data",deta_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result_obj;
    }

    /**
     * getErrorMsg returns null for unknown codes, and JSONObject.put with a null value removes the
     * key, so such results carry no "msg".
     */
    public static JSONObject getErrorJSONObjectToResult(int error_code){
        return getJsonObjToResult(error_code,getErrorMsg(error_code));
    }

    /**
     * MD5 always yields 16 bytes, which printHexBinary turns into 32 hex characters.
     */
    public static String md5(String str)throws NoSuchAlgorithmException
    {
        MessageDigest msgDigest = null;

        msgDigest = MessageDigest.getInstance("MD5");

        // getBytes() uses the platform default charset, so the same text gives the same digest
        // only where that charset is the same.
        byte[] bytes = msgDigest.digest(str.getBytes());

        return printHexBinary(bytes);
    }

    public static String printHexBinary(byte[] data) {
        // Two hex characters per byte, so the builder never has to grow.
        StringBuilder r = new StringBuilder(data.length*2);
        for (byte b : data) {
            // Masking with 0xFF keeps a negative byte positive: byte -1 becomes 255 and prints
            // "FF" rather than the sign-extended "FFFFFFFF".
            r.append(String.format("%02X", new Integer(b & 0xFF)));
        }
        return r.toString();
    }

    /**
     * Maps the result code of a factory reset to a message; both success and ADMIN_NOT_EXIST
     * report success, since the reset holds either way.
     */
    public static String getBleRestore(int error_code){
        if (error_code==0){
            return "恢复出厂设置成功";
        }else if (error_code==ChErrorCode.ERROR_CODE_ADMIN_NOT_EXIST){
            return "恢复出厂设置成功";
        }else if (error_code==1){
            return "请先校验管理员";
        }else if (error_code==3){
            return "管理员密码错误";
        }else if (error_code==5){
            return "操作超时";
        }else if (error_code==255){
            return "设备正忙，请稍后再试";
        }
        // Any code not matched above, including negative ones, gets the general data-error
        // message.
        return "数据错误，操作失败";
    }

    /**
     * Returns the message for Bluetooth, scan, connection and SDK error codes, tested in order and
     * stopping at the first match.
     */
    public static String getErrorMsg(int error_code){
        if (error_code==10000){
            return "请打开蓝牙";
        }else if (error_code==10001){
            return "不支持蓝牙";
        }else if (error_code==10002){
            return "不支持低功耗蓝牙";
        }else if (error_code==10003){
            return "请允许定位权限，否则无法搜索附件设备";
        }else if (error_code==10004){
            return "请打开位置服务，否则无法搜索附件设备";
        }else if (error_code==10017){
            return "启动扫描失败，请重试";
        }else if (error_code==10016){
            return "无法启动扫描，因为应用扫描的频率太高。";
        }else if (error_code>=10011&&error_code<=10015){
            return "手机蓝牙发生错误，启动蓝牙扫描失败，请开关蓝牙再试";
        }else if (error_code==ChErrorCode.ERROR_CODE_DATA_ERROR){
            return "sdk数据错误";
        }else if (error_code==ChErrorCode.ERROR_CODE_DISCONNECTED){
            return "连接断开";
        }else if (error_code==ChErrorCode.ERROR_CODE_NEED_CONNECT){
            return "请连接设备";
        }else if (error_code==ChErrorCode.ERROR_CODE_CONNECT_ERROR){
            return "连接失败";
        }else if (error_code==ChErrorCode.ERROR_CODE_CMD_SEND_TIMEOUT){
            return "发送超时";
        }else if (error_code==ChErrorCode.ERROR_CODE_DEVICE_BUSY){
            return "设备正忙，请稍后再试";
        }else if (error_code==ChErrorCode.ERROR_CODE_OPERATION_FAIL){
            return "操作失败,请重试";
        }else if (error_code==ChErrorCode.ERROR_CODE_ADMIN_NOT_EXIST){
            return "管理员不存在，请先创建管理员";
        }else if (error_code==ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED){
            return "请先校验管理员";
        }else if (error_code==ChErrorCode.ERROR_CODE_ADMIN_ALREADY_EXISTED){
            return "管理员已存在，不能重复创建";
        }else if (error_code==ChErrorCode.ERROR_CODE_SET_ADMIN_FAIL){
            return "管理员创建失败，内部数据错误";
        }else if (error_code==ChErrorCode.ERROR_CODE_LOGIN_ADMIN_FAIL){
            return "管理员密码错误";
        }else if (error_code==ChErrorCode.ERROR_CODE_NOT_SUPPORTED_PASSWORD){
            return "不支持密码键盘";
        }else if (error_code==ChErrorCode.ERROR_CODE_KEY_FULL_CAPACITY){
            return "添加失败，存储空间已满";
        }else if (error_code==ChErrorCode.ERROR_CODE_PASSWORD_ALREADY){
            return "添加失败，该密码已存在";
        }else if (error_code==ChErrorCode.ERROR_CODE_RF_ALREADY){
            return "该卡片已注册";
        }else if (error_code==ChErrorCode.ERROR_CODE_OPERATION_TIMEOUT){
            return "操作超时，请重新尝试！";
        }else if (error_code==ChErrorCode.ERROR_CODE_OPERATION_CANCEL){
            return "操作已取消";
        }else if (error_code==ChErrorCode.ERROR_CODE_NOT_SUPPORTED_FINGER){
            return "添加失败，不支持指纹";
        }else if (error_code==ChErrorCode.ERROR_CODE_FINGER_FULL_CAPACITY){
            return "添加失败，已达到最大指纹数量";
        }else if (error_code==ChErrorCode.ERROR_CODE_PASSWORD_INVALID){
            return "该密码还未曾使用过或已过期";
        }else if (error_code==ChErrorCode.ERROR_CODE_KEY_DELETED_OR_EXPIRED){
            return "该key已删除或已过期";
        }
        // Codes with no message give null, so callers that build text from this value must allow
        // for it.
        return null;
    }
}
