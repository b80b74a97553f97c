/*
 * Wraps the platform FingerprintManager for one module call. The constructor looks up the manager
 * and keyguard service and decides isSupport. startAuthenticate checks the runtime permission and
 * hands the shared CancellationSignal and the mSelfCancelled callback to authenticate, and that
 * callback turns system events into JSON reports on the stored UZModuleContext. mState and
 * FailedCount are shared by the callback, cancel and pri_cancel: every callback sets mState back
 * to NONE, and each cancel sets CANCEL and drops the signal, so a second cancel does nothing.
 * Reported codes are 9 success, 5 failed attempt, 6 lockout, 10 cancelled, 0 other errors, and 1
 * to 4 from isFinger.
 */
package com.dorrobex.androidTouch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintCore {


    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
    /**
     * Computed once in the constructor; reading it later does not query the hardware again.
     */
    public boolean isSupport = false; // 手机是否支持指纹识别
    KeyguardManager mKeyManager;// 秘钥管理类
    private static final int NONE = 0;// 开始
    private static final int CANCEL = 1; // 取消
    private static final int AUTHENTICATING = 2; // 识别中..
    // 默认状态
    private int mState = NONE;
    private static final String TAG = StaticManger.TAG;

    /**
     * Created once per instance and set to null by cancel or pri_cancel; the non-lockout error
     * branch relies on that null to recognise its own cancellation.
     */
    CancellationSignal mCancellationSignal = null;
    /**
     * Counts failed attempts within one listening session; it is reset on success, on non-lockout
     * errors, on cancel and by the delayed timer.
     */
    private int FailedCount = 0;
    UZAppActivity myContext;
    FingerprintManager manager;
    private UZModuleContext context;


    public FingerprintCore(UZAppActivity uzAppActivity, UZModuleContext moduleContext) {
        myContext = uzAppActivity;
        context = moduleContext;
        //初始化
        manager = getFingerprintManager(uzAppActivity);
        //初始化管理类
        mKeyManager = (KeyguardManager) uzAppActivity.getSystemService(Context.KEYGUARD_SERVICE);
        // True only when a manager was obtained and it detects the hardware.
        isSupport = ((manager == null) || !isHardwareDetected()) == false;
        FPLog.log("fingerprint isSupport: " + isSupport);
        // The field starts as null, so every new instance gets its own signal here.
        if (mCancellationSignal == null)
            mCancellationSignal = new CancellationSignal();


    }

    @SuppressLint("NewApi")
    public static FingerprintManager getFingerprintManager(UZAppActivity paramActivity) {
        // Stays null when the lookup throws, for example where the FingerprintManager class is
        // absent, and callers treat null as unsupported.
        FingerprintManager localFingerprintManager = null;

        try {
            // The literal is the service name held by Context.FINGERPRINT_SERVICE.
            localFingerprintManager = (FingerprintManager) paramActivity.getSystemService("fingerprint");
        } catch (Throwable localThrowable) {
            FPLog.log("have not class FingerprintManager");
        }

        return localFingerprintManager;
    }


    /**
     * 是否支持硬件识别
     *
     * @return true 表示支持
     */
    public boolean isSupport() {
        return isSupport;
    }

    /**
     * 识别中
     */
    public boolean isAuthenticating() {
        return mState == AUTHENTICATING;
    }

    /**
     * 开始识别
     */
    public void startAuthenticate() {
        // Passes no CryptoObject, so a match only confirms the user and does not unlock any key.
        startListening(null, manager);
    }


    /**
     * 是否有指纹
     */

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isHasEnrolledFingerprints() {
        boolean has = false;
        try {
            // A null manager throws here and the exception is caught, so an unsupported device
            // reads as having no fingerprints.
            has = manager.hasEnrolledFingerprints();// 判断是否录制了指纹密码
        } catch (Exception e) {

        }
        return has;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isHardwareDetected() {

        try {
            // Catching Throwable also covers a null manager and platform errors, and both count as
            // no hardware.
            return manager.isHardwareDetected();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 开始识别
     */

    public void startListening(FingerprintManager.CryptoObject cryptoObject, FingerprintManager manager) {
        //判断是否有权限
        if (myContext.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            //没有指纹识别权限
            Toast.makeText(myContext, "没有指纹识别权限", Toast.LENGTH_SHORT).show();
            // Returns without any JS callback, so the toast is the only feedback when the
            // permission is missing.
            return;
        }
        manager.authenticate(cryptoObject, mCancellationSignal, 0, mSelfCancelled, null);
    }


    /**
     * 指纹识别回调
     */
    FingerprintManager.AuthenticationCallback mSelfCancelled = new FingerprintManager.AuthenticationCallback() {


        /**
         * 验证出错时回调；多次失败被锁定时通知前台
         * @param errMsgId
         * @param errString
         */

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            mState = NONE;
            // Lockout reports code 6; any other error ends listening and the call with code 0,
            // unless it is this instance's own cancel.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                // Lockout is terminal for this session; pri_cancel then drops the signal quietly,
                // without the code 10 report that cancel would send.
                final JSONObject err = new JSONObject();
                if (intTime == 60) {
                    clearFailedCountLater();
                }
                try {
                    err.put("code", "6");
                    err.put("message", "多次验证失败，请稍后重试");
                    pri_cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                context.success(err, false);
            } else {
                FailedCount = 0;
                // cancel and pri_cancel null the signal before the system reports the
                // cancellation, so that error is dropped here instead of arriving as a second
                // report after code 10.
                if (mCancellationSignal != null) {
                    final JSONObject err = new JSONObject();
                    try {
                        err.put("code", "0");
                        err.put("message", String.valueOf(errString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passes true, unlike the 5, 6 and 9 reports, to match the other terminal
                    // outcomes.
                    context.success(err, true);
                }
            }

        }

        /**
         * 当验证的指纹成功时会回调此函数，然后不再监听指纹sensor
         */


        @SuppressLint("WrongConstant")
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            mState = NONE;
            // Clears the count so a later session starts its failure limit from zero.
            FailedCount = 0;
            final JSONObject ret = new JSONObject();
            try {
                ret.put("code", "9");
                ret.put("message", "指纹识别成功");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.success(ret, false);
        }

        /**
         * 当指纹验证失败的时候会回调此函数，失败之后不会停止监听指纹
         */

        @Override
        public void onAuthenticationFailed() {
            mState = NONE;
            // The attempt is counted whenever finalResult is anything but "Success".
            if (finalResult != "Success" && !("Success".equals(finalResult))) {
                FailedCount++; // 记录失败次数

                // Only the first four failures are reported: counts 1 to 4 send code 5, and a
                // fifth or later failure in the same session sends nothing while the sensor keeps
                // listening.
                if (FailedCount <= 4) {
                    final JSONObject err = new JSONObject();
                    try {
                        err.put("code", "5");
                        err.put("message", "指纹识别失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.success(err, false);
                }
            }
        }


        /**
         * 验证过程中有提示信息时回调
         *
         * @param helpMsgId
         * @param helpString
         */

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help hints such as a partial touch are not forwarded; only the state is reset.
            mState = NONE;
        }

    };

    private int intTime = 1;
    private String finalResult = "Failed";
    /**
     * A Handler built without a looper binds to the looper of the thread that creates this
     * instance; each message it receives restarts authentication through startAuthenticate.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 重启指纹识别功能
            Log.d("finger_log", "handleMessage: 哈哈。。。。重启指纹模块");
            startAuthenticate();
        }
    };

    public void clearFailedCountLater() {
        // Each call starts a new Timer thread; after 2000 ms it sets FailedCount to zero so code 5
        // reports resume.
        new Timer().schedule(new TimerTask() {
            // 2秒后将FailedCount = 0;再次验证
            @Override
            public void run() {
                FailedCount = 0;
            }

        }, 2000L);
    }

    /**
     * 取消指纹识别
     */
    public void cancel() {
        // The state check makes repeated cancels report code 10 only once; the null check also
        // skips an instance whose signal was already dropped.
        if (mCancellationSignal != null && mState != CANCEL) {
            mState = CANCEL;
            FailedCount = 0;// 重置失败次数
            mCancellationSignal.cancel();
            // Dropping the signal also marks the session as self-cancelled for
            // onAuthenticationError.
            mCancellationSignal = null;

            final JSONObject ret = new JSONObject();
            try {
                ret.put("code", "10");
                ret.put("message", "取消成功");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.success(ret, true);
        }
    }


    /**
     * Stops listening like cancel, but keeps FailedCount and sends no report; the lockout path
     * calls it after reporting code 6.
     */
    public void pri_cancel() {
        if (mCancellationSignal != null && mState != CANCEL) {
            mState = CANCEL;

            mCancellationSignal.cancel();
            mCancellationSignal = null;

        }
    }


    /**
     * 判断是否支持指纹识别功能
     *
     * @param manager
     * @param mKeyManager
     * @return
     */

    public boolean isFinger(FingerprintManager manager, KeyguardManager mKeyManager) {
        // The checks run in a fixed order, and the first one that fails reports its code with the
        // flag true and returns false. For example, a granted permission and present hardware but
        // no secure lock screen yields code 3 without asking about fingerprints. Passing all four
        // returns true and reports nothing.
        final JSONObject err = new JSONObject();
        if (myContext.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            FPLog.log("finger_log有指纹权限");
            // manager must be non-null here, since this call has no catch as isHardwareDetected
            // does.
            if (manager.isHardwareDetected()) {
                FPLog.log("finger_log有指纹模块");
                if (mKeyManager.isKeyguardSecure()) {
                    FPLog.log("finger_log已开启锁屏密码");
                    if (manager.hasEnrolledFingerprints()) {
                        FPLog.log("finger_log已录入指纹");
                        return true;
                    } else {
                        try {
                            err.put("code", "4");
                            err.put("message", "没有录入指纹");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        context.success(err, true);
                        return false;
                    }
                } else {
                    try {
                        err.put("code", "3");
                        err.put("message", "没有开启锁屏密码");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.success(err, true);
                    return false;
                }
            } else {
                try {
                    err.put("code", "2");
                    err.put("message", "没有指纹识别模块");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                context.success(err, true);
                return false;
            }
        } else {
            try {
                err.put("code", "1");
                err.put("message", "没有指纹识别权限");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.success(err, true);
            return false;
        }
    }


}
