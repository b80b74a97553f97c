/*
 * Bridges the Baidu OCR SDK to script callers of a UZModule. Callers first get an access token,
 * with or without an API key pair, and can optionally set up native camera quality control. They
 * then open CameraActivity for one side of an ID card or for a bank card. Each open call stores
 * its UZModuleContext and a fresh image path in fields, and onActivityResult later reads those
 * fields to run recognition on the saved file and reply. Replies are built by the successPublic
 * and errorPulbic helpers as JSON with a status flag; the path field is shared by both card kinds,
 * so a new open call before a result arrives replaces it.
 */
package com.dorrobex.baiduocr.zhaofei;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.baidu.ocr.ui.camera.CameraView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UIBaiduOCRModule extends UZModule {

    /**
     * Request codes matched in onActivityResult to tell which launch has returned; they must stay
     * distinct from one another.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    private static final int REQUEST_CODE_BANKCARD = 111;
    /**
     * True only after CameraNativeHelper.init has reported success; it lets initCameraNative skip
     * a second init and tells onClean whether there is anything to release.
     */
    private boolean isCameraNative = false;

    /**
     * Kept until the activity result and the asynchronous OCR callback arrive, because the
     * callback answers the caller through this context and not through a method argument.
     */
    private UZModuleContext openCameraContext;
    private UZModuleContext openBankCardContext;
    private String mToken;

    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;
    private static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;

    /**
     * Output path given to CameraActivity and later read back for recognition and for the
     * "filePath" key of the reply; each open call overwrites it.
     */
    private String filePath;

    public UIBaiduOCRModule(UZWebView webView) {
        super(webView);
    }

    @Override
    protected void onClean() {
        // Releasing clears the flag first, so a later initCameraNative call runs the full init
        // again instead of replying at once.
        super.onClean();
        if (isCameraNative) {
            isCameraNative = false;
            CameraNativeHelper.release();
        }
    }

    /**
     * Empty or missing keys are rejected with a message-only error and no SDK call. On success the
     * token is stored and returned as {status:true, token:...}; on failure the SDK's error code
     * and message are returned.
     */
    public void jsmethod_initAccessTokenWithAkSk(final UZModuleContext moduleContext) {
        final String apiKey = moduleContext.optString("apiKey");
        final String secretKey = moduleContext.optString("secretKey");

        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
            errorPulbic(moduleContext, "apiKey or secretKey is null");

            return;
        }

        OCR.getInstance(context()).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                mToken = accessToken.getAccessToken();
                successPublic(moduleContext, "token",
                        mToken);
            }

            @Override
            public void onError(OCRError ocrError) {
                errorPulbic(moduleContext, ocrError.getErrorCode(), ocrError.getMessage());
            }
        }, context(),  apiKey, secretKey);
    }

    /**
     * Same flow as initAccessTokenWithAkSk, but no key pair is read from the caller or passed to
     * the SDK.
     */
    public void jsmethod_initAccessToken(final UZModuleContext moduleContext) {
        OCR.getInstance(context()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                mToken = accessToken.getAccessToken();
                successPublic(moduleContext, "token",
                        mToken);
            }

            @Override
            public void onError(OCRError ocrError) {
                errorPulbic(moduleContext, ocrError.getErrorCode(), ocrError.getMessage());
            }
        }, context());
    }

    /**
     * Repeated calls are cheap: once init has succeeded, the caller gets {status:true} straight
     * away. The license passed to init comes from the OCR singleton.
     */
    public void jsmethod_initCameraNative(final UZModuleContext moduleContext) {
        if (isCameraNative) {
            successPublic(moduleContext);

            return;
        }

        CameraNativeHelper.init(context(), OCR.getInstance(context()).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onSuccZhaofei() {
                        isCameraNative = true;

                        successPublic(moduleContext);
                    }

                    @Override
                    public void onError(int errorCode, Throwable e) {
                        // The three known CameraView codes map to fixed messages. Any other code
                        // is sent as its decimal text, so errorCode 7 yields msg "7".
                        isCameraNative = false;

                        String msg;
                        switch (errorCode) {
                            case CameraView.NATIVE_SOLOAD_FAIL:
                                msg = "加载so失败";
                                break;
                            case CameraView.NATIVE_AUTH_FAIL:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case CameraView.NATIVE_INIT_FAIL:
                                msg = "本地质量控制失败";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }

                        errorPulbic(moduleContext, msg);
                    }
                });
    }

    /**
     * Defaults are front side, automatic capture and no album import. The front or back content
     * type chosen here comes back in the result intent, and onActivityResult uses it to pick the
     * card side.
     */
    public void jsmethod_openIDCard(final UZModuleContext moduleContext) {
        openCameraContext = moduleContext;
        boolean isCardFront = moduleContext.optBoolean("isCardFront", true);//是否是正面
        boolean isNativeManual = moduleContext.optBoolean("isNativeManual", false);//是否手动拍照
        boolean isAlbumImport = moduleContext.optBoolean("isAlbumImport", false);//是否允许导入
        // newPicturePath empties the cache folder, so the image saved by an earlier capture is
        // gone once this runs.
        filePath = newPicturePath();
        Intent intent = new Intent(context(), CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, filePath);
        // When manual capture is off, neither native extra is set, which leaves CameraActivity's
        // own defaults in effect.
        if (isNativeManual) {
            intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE,
                    true);
            intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                    true);
        }

        if (isCardFront) {
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
        } else {
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
        }
        // Passed under a plain string key rather than a CameraActivity constant, so the receiving
        // activity must read that exact name.
        intent.putExtra("isAlbumImport", isAlbumImport);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Uses its own context field but the same filePath field as openIDCard.
     */
    public void jsmethod_openBankCard(final UZModuleContext moduleContext) {
        openBankCardContext = moduleContext;
        boolean isAlbumImport = moduleContext.optBoolean("isAlbumImport", false);//是否允许导入
        filePath = newPicturePath();
        Intent intent = new Intent(context(), CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, filePath);
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_BANK_CARD);
        intent.putExtra("isAlbumImport", isAlbumImport);

        startActivityForResult(intent, REQUEST_CODE_BANKCARD);
    }

    /**
     * Each branch is tested on its own rather than as an else-chain. A request code matching none
     * of them, or a result other than RESULT_OK, produces no reply at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == Activity.RESULT_OK) {
            // For image picks, the path comes from the returned URI rather than from filePath.
            recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, getRealPathFromURI(data.getData()));
        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK && resultCode == Activity.RESULT_OK) {
            recIDCard(IDCardParams.ID_CARD_SIDE_BACK, getRealPathFromURI(data.getData()));
        }

        // Only the camera branch tests data for null, because it must read the content type from
        // the result intent.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK
                && data != null) {
            String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
            // An empty or unrecognised content type leads to no recognition and no reply.
            if (!TextUtils.isEmpty(contentType)) {
                if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                    recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
                } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                    recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath);
                }
            }
        }

        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            // Recognition is delegated to RecognizeService with the path written by
            // CameraActivity; the result intent is not read here.
            RecognizeService.recBankCard(context(), filePath,
                    new OnResultListener<BankCardResult>() {
                        @Override
                        public void onResult(BankCardResult result) {
                            String json = result.getJsonRes();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // If the SDK's JSON text does not parse, the empty object created
                                // above is kept and a success reply is still sent with empty data.
                                jsonObject = new JSONObject(json);
                            } catch (Exception e) {
                                ;
                            }

                            // filePath is read when this callback runs, so it reflects the field's
                            // value at that time.
                            successPublic(openBankCardContext, "data", jsonObject, "filePath", filePath);
                        }

                        @Override
                        public void onError(OCRError error) {
                            errorPulbic(openBankCardContext, error.getErrorCode(),
                                    error.getMessage());
                        }
                    });
        }
    }

    /**
     * The parameter shadows the field, so the reply carries the path actually recognised, which is
     * the resolved URI path for album picks. Replies always go to openCameraContext.
     */
    private void recIDCard(String idCardSide, final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像参数压缩质量
        param.setImageQuality(20);

        OCR.getInstance(context()).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                String json = result.getJsonRes();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {
                    ;
                }

                successPublic(openCameraContext, "data", jsonObject, "filePath", filePath);
            }

            @Override
            public void onError(OCRError error) {
                errorPulbic(openCameraContext, error.getErrorCode(), error.getMessage());
            }
        });
    }

    /**
     * If the resolver returns no cursor, the URI's own path is used. Otherwise the DATA column of
     * the first row is read.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = context().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(index);
            cursor.close();

            return result;
        }
    }

    /**
     * Returns a new .jpg path, for example
     * cacheDir/baiduocr/1700000000000.jpg, after emptying and recreating the folder. It deletes
     * only flat files, so a subfolder blocks the folder delete.
     */
    private String newPicturePath() {
        File pictureFolder = new File(context().getCacheDir(), "baiduocr");
        if (pictureFolder.exists() && pictureFolder.isDirectory()) {
            File[] delFiles = pictureFolder.listFiles();
            for (File file : delFiles) {
                file.delete();
            }

            pictureFolder.delete();
        }

        pictureFolder.mkdir();

        return new File(pictureFolder, new Date().getTime() + ".jpg").getPath();
    }

    /**
     * Every success reply holds "status". Callers passing a null context get nothing sent, and all
     * overloads except the keepCallback one pass false to success.
     */
    public void successPublic(UZModuleContext moduleContext) {
        successPublic(moduleContext, true);
    }

    public void successPublic(UZModuleContext moduleContext, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Null or empty keys are skipped, so successPublic(ctx, "token", t) yields {status:true,
     * token:t}.
     */
    public void successPublic(UZModuleContext moduleContext, String key, Object value) {
        successPublic(moduleContext, key, value, null, null);
    }

    public void successPublic(UZModuleContext moduleContext, String key, Object value,
                              String key2, Object value2) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);

            if (!TextUtils.isEmpty(key)) {
                ret.put(key, value);
            }

            if (!TextUtils.isEmpty(key2)) {
                ret.put(key2, value2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * With (ctx, key, null, null) the four-argument overload taking a type is chosen, so
     * successPublic(ctx, "x") yields {status:true, evenType:"x"}.
     */
    public void successPublic(UZModuleContext moduleContext, String key) {
        successPublic(moduleContext, key, null, null);
    }

    /**
     * Adds an "evenType" entry beside status; the value entry is left out when key is null or
     * empty.
     */
    public void successPublic(
            UZModuleContext moduleContext,
            String type,
            String key,
            Object value
    ) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", type);

            if (!TextUtils.isEmpty(key)) {
                ret.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Unlike the other overloads, this one passes keepCallback through to success.
     */
    public void successPublic(
            UZModuleContext moduleContext,
            String type,
            boolean keepCallback
    ) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moduleContext != null) {
            moduleContext.success(ret, keepCallback);
        }
    }

    /**
     * The status goes in the first object and the message in the second; both are handed to error.
     */
    public void errorPulbic(UZModuleContext moduleContext, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * Same as the message-only variant, with the numeric code added to the error object.
     */
    public void errorPulbic(UZModuleContext moduleContext, int code, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("code", code);
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }
}
