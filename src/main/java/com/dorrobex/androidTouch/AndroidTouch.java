/*
 * Exposes fingerprint authentication to the JavaScript side of a UZModule app. jsmethod_touch
 * checks the platform level, then the hardware, then the enrolled fingerprints, and either starts
 * listening through a new FingerprintCore or reports code "0" with a reason. Results of a started
 * attempt arrive later through the FingerprintCore callbacks on the same module context.
 * jsmethod_touchCancel stops the most recently created FingerprintCore.
 */
package com.dorrobex.androidTouch;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidTouch extends UZModule {

    /**
     * Replaced on each touch call, so touchCancel reaches only the latest instance; it stays null
     * until touch has run on API 23 or later.
     */
    private FingerprintCore mFingerprintCore;
    private String minSdkVersion;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
    private UZModuleContext context;

    public AndroidTouch(UZWebView webView) {
        super(webView);

    }

    public void jsmethod_touch(final UZModuleContext moduleContext) {
        context = moduleContext;
        //判断安卓系统版本
        JSONObject ret = new JSONObject();
        minSdkVersion = Build.VERSION.SDK;
        // Build.VERSION.SDK holds the API level as text: "22" parses to 22.0 and takes the Android
        // 6.0 refusal below, while "23" goes on to the hardware checks.
        if (Double.parseDouble(minSdkVersion) >= 23) {
            mFingerprintCore = new FingerprintCore(mContext, moduleContext);
            //判断是否支持指纹识别
            if (mFingerprintCore.isSupport()) {
                if (mFingerprintCore.isHasEnrolledFingerprints()) {
                    if (!mFingerprintCore.isAuthenticating()) {
                        //开始指纹识别
                        mFingerprintCore.startAuthenticate();
                    }
                } else {
                    try {
                        ret.put("code", "0");
                        ret.put("message", "您还没有录制指纹，请录入");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each refusal in this method passes true as the second success argument, as
                    // FingerprintCore does for its terminal reports.
                    moduleContext.success(ret, true);
                }
            } else {
                try {
                    ret.put("code", "0");
                    ret.put("message", "此设备不支持指纹识别");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, true);
            }
        } else {
            //不支持指纹识别
            try {
                ret.put("code", "0");
                ret.put("message", "指纹识别只支持android6.0以上的系统");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    private void showAuthenticationScreen(KeyguardManager mKeyManager) {
        // The system returns null when no secure lock screen is set, so the activity is started
        // only when one exists.
        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent("finger", "指纹识别");
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

    //取消指纹识别
    public void jsmethod_touchCancel(UZModuleContext moduleContext) {
        // The guard covers a cancel before any touch call, or on a device below API 23 where no
        // core is ever built.
        if (mFingerprintCore != null) {
            mFingerprintCore.cancel();
        }
    }


    private void Log(String TAG, String log) {
        Log.i(TAG, log);
    }

  
}
