// Stand-in for the Baidu OCR SDK (outside code, not shipped). Its sign-in and its cloud recognizer
// cannot be had here: the access token is computed from what signs in (the keys, or the app's
// package for the licence the SDK holds), and the recognizer answers what it can read of the image
// file (its size, its side, a log id from its bytes); it reads no words.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Keeps one instance per application context. A sign-in stores the token that getLicense and both
 * recognizers read, so sign-in must come first: before it, getLicense gives null and read fails
 * with code 110. The token is "24." followed by the hex of the first 16 bytes of the SHA-256 of
 * the credentials, so the same keys always give the same token. Every listener is called before
 * the calling method returns.
 */
public class OCR {

    private static OCR instance;
    private final Context context;
    private AccessToken token;

    private OCR(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new OCR(context);
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        signIn(listener, "aksk\n" + ak + "\n" + sk);
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        signIn(listener, "license\n" + context.getPackageName());
    }

    private void signIn(OnResultListener<AccessToken> listener, String who) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(who.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("24.");
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            token = new AccessToken(hex.toString());
            listener.onResult(token);
        } catch (NoSuchAlgorithmException e) {
            listener.onError(new OCRError(283501, e.getMessage()));
        }
    }

    /** The licence of the local quality control, given once signed in. */
    public String getLicense() {
        return token == null ? null : token.getAccessToken();
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        try {
            JSONObject json = read(params);
            json.put("idcard_side", params.getIdCardSide());
            json.put("direction", params.isDetectDirection() ? 0 : -1);
            listener.onResult(new IDCardResult(json.toString()));
        } catch (OCRError e) {
            listener.onError(e);
        } catch (JSONException e) {
            listener.onError(new OCRError(282000, e.getMessage()));
        }
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        try {
            listener.onResult(new BankCardResult(read(params).toString()));
        } catch (OCRError e) {
            listener.onError(e);
        }
    }

    private JSONObject read(BankCardParams params) throws OCRError {
        if (token == null) {
            throw new OCRError(110, "Access token invalid or no longer valid");
        }
        byte[] image;
        try {
            image = java.nio.file.Files.readAllBytes(params.getImageFile().toPath());
        } catch (java.io.IOException | RuntimeException e) {
            throw new OCRError(216200, "empty image");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new OCRError(216201, "image format error");
        }
        CRC32 crc = new CRC32();
        crc.update(image);
        try {
            return new JSONObject()
                    .put("log_id", crc.getValue())
                    .put("image_size", new JSONObject().put("width", bounds.outWidth).put("height", bounds.outHeight))
                    .put("words_result_num", 0)
                    .put("words_result", new JSONObject());
        } catch (JSONException e) {
            throw new OCRError(282000, e.getMessage());
        }
    }
}
