// Stand-in for the Baidu OCR SDK's camera screen (outside code, not shipped): there is no camera
// here, so it takes a plain placeholder picture (a light card on a dark ground) to the output path
// and answers RESULT_OK with the content type it was asked for.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_NATIVE_ENABLE = "nativeEnable";
    public static final String KEY_NATIVE_MANUAL = "nativeEnableManual";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // KEY_NATIVE_ENABLE and KEY_NATIVE_MANUAL are ignored here; the SDK screen reads them to
        // run native quality control.
        String contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        Bitmap picture = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        Paint card = new Paint();
        card.setColor(CONTENT_TYPE_BANK_CARD.equals(contentType) ? Color.rgb(120, 170, 230) : Color.rgb(240, 235, 220));
        new Canvas(picture).drawRect(28, 28, 828, 512, card);
        try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(KEY_CONTENT_TYPE, contentType));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
