// Stand-in for the Baidu OCR SDK's native quality control (outside code, not shipped): no native
// library is loaded; it is authorised by the SDK's licence, which a sign-in gives.
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {

    public interface CameraNativeInitCallback {
        void onSuccZhaofei();

        void onError(int errorCode, Throwable e);
    }

    private static String license;

    /**
     * Nothing is loaded, so NATIVE_SOLOAD_FAIL never comes.
     */
    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        if (license == null) {
            callback.onError(CameraView.NATIVE_AUTH_FAIL, new IllegalStateException("no licence"));
            return;
        }
        CameraNativeHelper.license = license;
        callback.onSuccZhaofei();
    }

    public static void release() {
        license = null;
    }
}
