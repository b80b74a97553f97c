// Stand-in for the Baidu OCR SDK's camera view (outside code, not shipped): its native codes.
package com.baidu.ocr.ui.camera;

public class CameraView {
    public static final int NATIVE_SOLOAD_FAIL = 10;
    public static final int NATIVE_AUTH_FAIL = 11;
    public static final int NATIVE_INIT_FAIL = 12;
}
