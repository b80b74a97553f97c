/*
 * Drives a lock firmware update through the lock SDK, from the version check to flashing. checkOta
 * reads the lock's device type and firmware version and posts them to the update server. When the
 * server has newer firmware for that type, the package name, URL and version are kept in fields.
 * startOtaUpgrade then reuses a file path saved in shared preferences or downloads the package,
 * checks it on a worker thread and hands the bytes to KitLockOta. Progress goes to the script as
 * repeated non-final success results built in the shared jsonObject and jsonDataObject, with mStep
 * as the stage code, while isStop and isUpgradeing gate each stage.
 */
package com.dorrobex.module;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorrobex.util.SpUtils;
import com.dorrobex.util.Tool;
import com.ch.sdk.ChErrorCode;
import com.ch.sdk.ChSdkCallback;
import com.ch.sdk.KitLockModel;
import com.ch.sdk.utils.KitLockOta;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OtaTool {
    KitLockModel kitLockModel;
    private KitLockOta lockOta;
    /**
     * Sent to the update server as the appak parameter; setKitLockModel replaces it.
     */
    public String mCheckCode;
    /**
     * Sent as the appid parameter; only the three-argument constructor sets it.
     */
    public String mAppId;

    /**
     * Set only when the server reports a newer version; it is also the preferences key under which
     * the downloaded file's path is stored.
     */
    private String zipName;
    /**
     * Full download URL, host() followed by the server's relative path.
     */
    private String zipHttpPath;

    /**
     * Whole package bytes, kept only when bytes 12 to 15 match the package marker; otherwise left
     * as it was.
     */
    private byte[] zipPack;
    final String TAG = "OtaTool";

    /**
     * Stage code sent as error_code in each progress result: 1 download, 2 reading the file, 3
     * about to flash or flash failed, 4 erasing, 5 sending, 0 finished.
     */
    int mStep = 1;
    /**
     * Set while a KitLockOta run is active, so a second startUpgrade call returns at once; cleared
     * on success, failure and stop.
     */
    boolean isUpgradeing = false;
    private int fileSize = 0;

    /**
     * Reused for every progress result of a run, so data keys such as dPro, ePro and otaPro
     * accumulate and each result carries every key set so far; startOtaUpgrade recreates both
     * objects and destroy nulls them.
     */
    JSONObject jsonObject,jsonDataObject;
    /**
     * Script callback of the running upgrade; resultFail nulls it after the first failure, so
     * later events in that run send nothing.
     */
    UZModuleContext uzModuleContext;

    /**
     * Leaves the lock model, app id and check code unset; setKitLockModel must be called before
     * checkOta, and mAppId stays null.
     */
    public OtaTool() {
    }

    /** The OTA server: the system property "ota.host" when it is set, else the vendor's. */
    static String host() {
        return System.getProperty("ota.host", "https://api.lock-vendor.example/");
    }

    public OtaTool(KitLockModel kitLockModel, String appId,String checkCode) {
        this.kitLockModel = kitLockModel;
        this.mCheckCode = checkCode;
        this.mAppId = appId;
    }

    /**
     * Swaps the lock and the check code but keeps mAppId; it is needed again after a successful
     * upgrade, because destroy then clears kitLockModel.
     */
    public void setKitLockModel(KitLockModel kitLockModel, String checkCode) {
        this.kitLockModel = kitLockModel;
        this.mCheckCode = checkCode;
    }

    private int mDevType; //固件类型
    private int mFwver; //当前固件版本
    private int mNewFwver; //最新固件版本

    //检测当前固件版本
    private boolean isStop; //取消检测更新

    public void checkOta(final UZModuleContext moduleContext) {
        // Clears a stop left by an earlier stopUpgrade so that a new check and upgrade can
        // proceed.
        isStop = false;
        kitLockModel.checkOta(0xe1, 0x65, new ChSdkCallback.OtaCallback() {
            @Override
            public void onResult(byte[] bytes) {
                // Byte 4 of the reply is the status; only 0 means the type and version bytes that
                // follow are valid.
                int status = bytes[4] & 0xff;
                if (status == 0) {
                    int devType = bytes[5] & 0xff;///1字节设备类型号
                    // High byte first: bytes 0x01 and 0x23 give 0x0123, which is 291.
                    int fwVer = ((bytes[6] & 0xff) << 8) | (bytes[7] & 0xff);//2字节当前固件版本
                    mDevType = devType;
                    // The server's newest version is later compared against this value.
                    mFwver = fwVer;
                    getOtaInfoToHttp(devType, fwVer, moduleContext);
                } else {
                    int code = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                    // A status of 0xFF maps to device busy; any other non-zero status is a generic
                    // operation failure.
                    if (status == 0xFF) {
                        code = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                    }
                    moduleContext.error(Tool.getErrorJSONObjectToResult(code));
                }
            }

            @Override
            public void onFail(int i) {
                moduleContext.error(Tool.getErrorJSONObjectToResult(i));
            }
        });
    }

    //访问网络中是否有新的固件
    private void getOtaInfoToHttp(final int devType, final int fwver, final UZModuleContext moduleContext) {
        Context context = moduleContext.getContext();
        APICloudHttpClient.createInstance(context);
        HttpParams params = new HttpParams();
        params.addValue("devtype", String.valueOf(devType));
        params.addValue("fwver", String.valueOf(fwver));
        params.addValue("appak", mCheckCode);
        params.addValue("appid", mAppId);
        HttpPost post = new HttpPost(host() + "api/chapi/checkota.html", params);
        post.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (result.success()) {
                    String json = result.data;
                    if (!TextUtils.isEmpty(json)) {
                        log(json);
                        try {
                            // This local shadows the progress field jsonObject, which stays
                            // untouched here.
                            JSONObject jsonObject = new JSONObject(json);
                            int error_code = jsonObject.getInt("error_code");
                            if (error_code == 0) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (data == null || data.length() == 0) {
                                    isNewFwverView(moduleContext);
                                    return;
                                }
                                int newVer = 0;
                                String devName = null;
                                String logName = "";
                                String path = null;
                                String timeName = null;
                                int devtype = 0;
                                int status = 0;
                                // Keeps the highest fwver among the entries whose devtype equals
                                // the lock's; because of >=, a later entry with an equal version
                                // replaces an earlier one.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject objItem = (JSONObject) data.get(i);
                                    int newFwver = objItem.getInt("fwver");//最新版本固件版本
                                    devtype = objItem.getInt("devtype");//最新版本固件针对于哪一款设备
                                    status = objItem.getInt("status");//状态
                                    if (devtype == devType) {
                                        if (newFwver >= newVer) {
                                            path = objItem.getString("fmpth");//最新版本固件下载路径
                                            devName = objItem.getString("devname");//设备名
                                            logName = objItem.getString("verlog");//版本信息
                                            timeName = objItem.getString("gentime");//更新时间
                                            devtype = objItem.getInt("devtype");//设备型号
                                            status = objItem.getInt("status");//状态
                                            newVer = newFwver;
                                        }
                                    }
                                }
                                // If no entry matched, newVer stays 0 and this test fails, so path
                                // is never null below; mFwver is at least 0 because it is built
                                // from two unsigned bytes.
                                if (newVer > mFwver) { //有新固件
                                    // High byte before the dot, low byte as two hex digits: 0x0123
                                    // gives 1.23 and 0x0205 gives 2.05.
                                    String newVerStr = String.format("%x.%02x", newVer >> 8, newVer & 0xff);
                                    mNewFwver = newVer;
                                    zipHttpPath = host() + path;//固件下载地址
                                    // With a slash, the name is the second segment, so
                                    // fw/lock_a.bin gives lock_a.bin; without one it is built from
                                    // the device name and the hex version, so A1 and 0x123 give
                                    // lockfw_A1_123.
                                    if (path.indexOf("/") >= 0) {
                                        zipName = path.split("/")[1];
                                    } else {
                                        zipName = String.format("lockfw_%s_%x", devName, newVer);
                                    }
                                    JSONObject obj = Tool.getJsonObjToResult(0, "ok", "devname", devName, "deviceType",
                                            devtype, "fwver", newVerStr, "verlog", logName, "gentime", timeName, "status", status);
                                    moduleContext.success(obj);
                                } else {
                                    isNewFwverView(moduleContext);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            log(e.getMessage());
                        }
                    }
                    // Reached on an empty body, a non-zero error_code or a parse exception, and
                    // reports the HTTP status code.
                    JSONObject jsonObject = Tool.getJsonObjToResult(result.statusCode, "数据错误！");
                    moduleContext.error(jsonObject);
                } else {
                    JSONObject jsonObject = Tool.getJsonObjToResult(result.statusCode, result.getDes());
                    moduleContext.error(jsonObject);
                }
            }
        });
        APICloudHttpClient.instance().request(post);
    }

    /**
     * 已是最新固件
     *
     * @param moduleContext
     */
    private void isNewFwverView(UZModuleContext moduleContext) {
        // Success carries no version fields, unlike the newer-firmware result.
        JSONObject jsonObject = Tool.getJsonObjToResult(0, "ok");
        moduleContext.success(jsonObject);
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }

    //下载OTA文件
    private void downZip(String downName, String downUrl) {
        // Both values are set only by a check that found newer firmware, so a call before such a
        // check reports a data error.
        if (TextUtils.isEmpty(downName) || TextUtils.isEmpty(downUrl)) {
            if (uzModuleContext != null) {
                uzModuleContext.error(Tool.getJsonObjToResult(ChErrorCode.ERROR_CODE_DATA_ERROR, "请先检查固件信息"));
            }
            return;
        }
        mStep = 1;

        Context context = null;
        if (uzModuleContext != null) {
            context = uzModuleContext.getContext();
        }
        String downPath = null;
        if (uzModuleContext != null) {
            // Directory order is the cache dir, then the app's external files dir, then the public
            // Downloads folder when no path was found.
            downPath = context.getApplicationContext().getCacheDir().getAbsolutePath(); //获取内部存储状态
            if (TextUtils.isEmpty(downPath)) {
                downPath = context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(); //获取SDCard状态
            }
        }
        if (TextUtils.isEmpty(downPath)) { //上面都得不到路径，自动获取CardPath
            downPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        // Final path is <dir>/xllsdk/<downName>.
        downPath = downPath + File.separator + "xllsdk" + File.separator + downName;
        final String savePath = downPath;
        File file = new File(savePath);
        // An existing file is removed first so that the download writes a fresh copy.
        if (file.exists()) { //如果路径存在先删除原来的
            file.delete();
        }
        if (uzModuleContext != null) {
            // The path is stored under the package name before the download, so checkOtaFile finds
            // it on the next run; readFile clears it if the file proves invalid.
            SpUtils.putStringApply(context.getApplicationContext(), downName, savePath);
        }

        if (uzModuleContext != null) {
            putCodeToJson(mStep, "正在准备升级");
            // Passing false keeps the script callback registered for the later progress results.
            uzModuleContext.success(jsonObject,false);
        }

        HttpDownload download = new HttpDownload(downUrl);
        download.setSavePath(savePath); //设置文件下载路径
        download.addCallback(new RequestCallback() {
            @Override
            public void onProgress(long total, double progress) {
                super.onProgress(total, progress);
                log(String.format("total = %d , progress = %f", total, progress));
                if (uzModuleContext != null) {
                    putJsonData("dTotal",total,"dPro",progress);
                    putDataToJson();
                    uzModuleContext.success(jsonObject,false);
                }
            }

            @Override
            public void onFinish(HttpResult result) {
                if (result.success()) { //下载成功
                    // Reading and flashing continue on a new thread that readFile starts.
                    readFile(savePath);
                } else {
                    resultFail(ChErrorCode.ERROR_CODE_OTA_FAIL_FILE, "请检查网络是否正常可用");
                }
            }
        });
        APICloudHttpClient.instance().doDownload(download);
    }

    //OTA升级-从文件流去读数据
    private void readFile(final String fileName) {
        log("read file " + fileName);
        // A stopUpgrade during the download ends the run here, with no result sent.
        if (isStop) {
            return;
        }
        //使用子线程，不阻塞主线程
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(fileName);
                mStep = 2;
                if (uzModuleContext != null) {
                    putCodeToJson(mStep, "正在准备数据");
                    uzModuleContext.success(jsonObject,false);
                }
                FileInputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    // The buffer is as long as the file, so the int cast assumes the package is
                    // under 2 GB.
                    byte[] data = new byte[(int) file.length()];
                    // an empty file reads 0 at once
                    while ((bufferedInputStream.read(data)) > 0) {
                    }
                    // a file shorter than its 32-byte head is no OTA package
                    if (data.length > 32 &&
                            (data[12] & 0xff) == 0xd1 && //0xd1 0xd2 0xd3 0xd4 OTA标识
                            (data[13] & 0xff) == 0xd2 &&
                            (data[14] & 0xff) == 0xd3 &&
                            (data[15] & 0xff) == 0xd4) { //判断是不是OTA升级包
                        zipPack = data; //文件流写入zip
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Closing happens after the try, so it runs on both the normal and the exception
                // paths.
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again because stopUpgrade may run while the file is being read.
                if (isStop) {
                    return;
                }
                // Clearing the stored path makes checkOtaFile return null, so the next
                // startOtaUpgrade downloads a fresh copy.
                if (zipPack == null) { //表示文件已经存在可能被损坏
                    if (uzModuleContext != null) {
                        Context context = uzModuleContext.getContext();
                        SpUtils.putStringApply(context.getApplicationContext(), zipName, "");
                    }
                    resultFail(ChErrorCode.ERROR_CODE_OTA_FAIL_FILE, "找不到固件安装包");
                } else {
                    //开始升级
                    startUpgrade();
                }
            }
        });
        t.start();
    }

    //开始升级
    private void startUpgrade() {
        // Both checks run on readFile's thread; isUpgradeing stops a second read from starting a
        // parallel flash.
        if (isStop) {
            return;
        }
        if(isUpgradeing){
            return;
        }
        isUpgradeing = true;
        // Any previous KitLockOta is released before a new one is made.
        if (lockOta != null) {
            lockOta.destroy();
        }
        mStep = 3;
        if (uzModuleContext != null) {
            putCodeToJson(mStep, "即将开始升级");
            uzModuleContext.success(jsonObject,false);
        }
        lockOta = new KitLockOta(kitLockModel);
        // Flashes zipPack as version mNewFwver for the lock's own device type; the listener's
        // callbacks drive steps 4, 5 and 0 or the failure path.
        lockOta.startUpgrade(kitLockModel.deviceType, mNewFwver, zipPack, new KitLockOta.OnLockOtaListener() {
            @Override
            public void onSuccess() {
                mStep = 0;
                if (uzModuleContext != null) {
                    putCodeToJson(mStep, "ok");
                    JSONObject lkObj = Tool.getJSONObjToLock(kitLockModel);
                    putJsonData("complete",true,"fwVersion",mNewFwver,"lk",lkObj);
                    putDataToJson();
                    // This final success, sent without false, ends the progress stream.
                    uzModuleContext.success(jsonObject);
                }
                isUpgradeing = false;
                // destroy runs only after the final result is sent, because it nulls
                // uzModuleContext, the lock model and the JSON holders.
                destroy();
            }

            @Override
            public void onFail(int code) {
                mStep = 3;
                isUpgradeing = false;
                // resultFail reports first and nulls the context, so the stopUpgrade that follows,
                // and any callbacks it triggers, send nothing more.
                resultFail(code, Tool.getErrorMsg(code));
                stopUpgrade();
            }

            @Override
            public void onEraseBlock(int percent) {
                mStep = 4;
                if (uzModuleContext != null) {
                    putCodeToJson(mStep, "正在擦除空间");
                    putJsonData("ePro",percent);
                    putDataToJson();
                    uzModuleContext.success(jsonObject,false);
                }
            }

            @Override
            public void inProgress(int percent, long total) {
                mStep = 5;
                if (uzModuleContext != null) {
                    putCodeToJson(mStep, "正在发送数据");
                    putJsonData("otaTotal",total,"otaPro",percent);
                    putDataToJson();
                    uzModuleContext.success(jsonObject,false);
                }
            }
        });
    }

    /**
     * OTA升级操作
     *
     * @param uzModuleContext
     */
    public void startOtaUpgrade(UZModuleContext uzModuleContext) {
        // Fresh holders for each run, so keys from an earlier run do not leak into this run's
        // progress results.
        jsonObject = new JSONObject();
        jsonDataObject = new JSONObject();
        this.uzModuleContext = uzModuleContext;
        // Needs an earlier checkOta that found newer firmware, since zipName and zipHttpPath come
        // from that check.
        isStop = false;

        //检查本地文件是否存在
        String filePath = checkOtaFile(uzModuleContext, zipName);
        if (!TextUtils.isEmpty(filePath)) {
            readFile(filePath);
        } else { //不存在去下载
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downZip(zipName, zipHttpPath);
                }
            }).start();
        }
    }

    //检测固件是否存在:设备型号名字和版本号
    private String checkOtaFile(UZModuleContext moduleContext, String name) {
        String filePath = null;
        if (!TextUtils.isEmpty(name)) {
            Context context = moduleContext.getContext();
            String path = SpUtils.getString(context.getApplicationContext(), name, "");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // A directory stored under the name counts as no file.
                if (file.isDirectory()) { //文件夹目录 不是文件
                    return null;
                }
                if (file.exists()) { //判断本地是否存在OTA文件
                    filePath = path;
                    log("ota文件已经存在 " + name + " , " + path);
                }
            }
        }
        return filePath;
    }

    /**
     * Does nothing after destroy has nulled jsonObject; otherwise it overwrites the previous stage
     * code and text.
     */
    private void putCodeToJson(int error_code,String msg){
        if(jsonObject == null){
            return;
        }
        try {
            jsonObject.put("error_code",error_code);
            jsonObject.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the same jsonDataObject under data again, so data always shows the current accumulated
     * values.
     */
    private void putDataToJson(){
        if(jsonObject == null){
            return;
        }
        try {
            jsonObject.put("data",jsonDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes alternating key and value arguments with String keys, so ("ePro", 40) sets ePro to 40;
     * returns null after destroy.
     */
    private JSONObject putJsonData(Object... datas){
        if(jsonDataObject == null){
            return null;
        }
        try {
            int len = datas.length;
            for (int i = 0; i < len; i+= 2) {
                jsonDataObject.put((String) datas[i],datas[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonDataObject;
    }

    /**
     * Sends at most one error per run: the context is nulled here, and every later report checks
     * it for null first.
     */
    private void resultFail(int code, String msg) {
        if (uzModuleContext != null) {
            uzModuleContext.error(Tool.getJsonObjToResult(code, msg));
            uzModuleContext = null;
        }
    }

    public void stopUpgrade() {
        // isStop makes readFile and startUpgrade return before their next stage; it stays set
        // until checkOta or startOtaUpgrade clears it.
        isUpgradeing = false;
        isStop = true;
        if (lockOta != null) {
            // let go first: the stopped upgrade's onFail comes back here
            KitLockOta stopped = lockOta;
            lockOta = null;
            stopped.stopOtaUpgrade();
            stopped.destroy();
        }
    }

    /**
     * Ends any run and drops the lock model, JSON holders, package bytes and context;
     * setKitLockModel is needed before the next checkOta.
     */
    public void destroy() {
        stopUpgrade();
        if (lockOta != null) {
            lockOta.destroy();
            lockOta = null;
        }
        if (kitLockModel != null) {
            kitLockModel = null;
        }
        if(jsonObject != null){
            jsonObject = null;
            jsonDataObject = null;
        }
        if(zipPack != null){
            zipPack = null;
        }
        if(uzModuleContext != null){
            uzModuleContext = null;
        }
    }
}
