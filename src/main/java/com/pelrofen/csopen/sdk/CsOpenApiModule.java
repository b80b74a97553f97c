/*
 * Exposes the scanner app to JavaScript. auth stores an app key and user id, which must be set
 * before scanImage. scanImage validates the paths and launches the scan Intent for a result.
 * onActivityResult turns the outcome into an error code and message for the JavaScript context
 * that scanImage saved. Helper calls report which scanner variant is installed, the version its
 * provider reports and a download link, each wrapped in a JSON reply.
 */
package com.pelrofen.csopen.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import android.util.Log;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class supplies mContext, startActivityForResult and the onActivityResult callback that
 * this module relies on.
 */
public class CsOpenApiModule extends UZModule {
	/**
	 * Ties startActivityForResult to onActivityResult; results carrying any other request code are
	 * ignored.
	 */
	private static final int REQ_CODE_SCAN = 1001;
	private static final String TAG = "OpenApiDemo";
	private static final String KEY_RESULT = "result";
	private static final String KEY_SOURCE_PATH = "source_path";
	private static final String KEY_RESULT_IMG_PATH = "result_img_path";
	private static final String KEY_RESULT_PDF_PATH = "result_pdf_path";
	private static final String KEY_ORIGINAL_PATH = "original_path";
	private static final String KEY_APP_KEY = "app_key";
	private static final String KEY_ERROR_CODE = "error_code";
	private static final String KEY_ERROR_MSG = "error_msg";
	private static final String KEY_API_VERSION = "api_version";
	private static final String KEY_USER_ID = "user_id";

	/**
	 * Context of the latest scanImage call; a newer scanImage replaces it before an earlier result
	 * arrives, so that result goes to the newer context.
	 */
	private UZModuleContext mJsContext;


	public CsOpenApiModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * Set only by auth; scanImage answers ILLEGAL_PARAM while the key is empty, and sends the user
	 * id only when it is non-empty.
	 */
	private String mAppKey;
	private String mUserId;


	@UzJavascriptMethod
	public void jsmethod_auth(UZModuleContext moduleContext) {
		mAppKey = moduleContext.optString(KEY_APP_KEY);
		mUserId = moduleContext.optString(KEY_USER_ID);
		Log.d(TAG, "call auth set: " + mUserId);
	}

	@UzJavascriptMethod
	public void jsmethod_isCamScannerInstalled(UZModuleContext moduleContext) {
		// Replies with -1, 1 or 2 as isCamScannerInstalled defines them.
		int value = isCamScannerInstalled();
		returnValue(value, moduleContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleResult: requestCode = " + requestCode + ", result = " + resultCode);
		// Results for the scan request are handled, a cancel without an Intent too.
		if (REQ_CODE_SCAN == requestCode) {
			// With no Intent, or no response extra, responseCode falls back to -1.
			int responseCode = null == data ? -1 : data.getIntExtra(Const.EXTRA_RESPONSE, -1);
			Log.i(TAG, "handleResult: responseCode = " + responseCode);
			if( mJsContext != null ){
				// RESULT_OK (-1) maps to 6000 and RESULT_CANCELED (0) to 6001. resultCode 1
				// forwards responseCode, so with no Intent the forwarded -1 has a null message.
				// Any other resultCode sends no reply.
				if( Activity.RESULT_OK == resultCode ){
					returnScanResult(ReturnCode.OK, mJsContext);
				}
				else if( 1 == resultCode ){
					// 此处为CamScanner定义的错误码
					returnScanResult(responseCode, mJsContext);
				}
				else if( Activity.RESULT_CANCELED == resultCode ){
					// 这个错误是因为用户在调用OpenAPI的时候，主动取消导致的
					returnScanResult(ReturnCode.CANCEL, mJsContext);
				}
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_isCamScannerAvailable(UZModuleContext moduleContext) {
		// True when either provider reports a version of 0 or more.
		boolean value = isCamScannerAvailable();
		returnValue(value, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_getOpenApiVersion(UZModuleContext moduleContext) {
		// Replies with -1 when neither provider returns a version.
		float value = getOpenApiVersion();
		returnValue(value, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_scanImage(UZModuleContext moduleContext) {
		// Saved before validation so that the later activity result can reach this call.
		mJsContext = moduleContext;

		// 检测参数合法性
		String srcImagePath = moduleContext.optString(KEY_SOURCE_PATH);
		String resultImgPath = moduleContext.optString(KEY_RESULT_IMG_PATH);
		String resultPdfPath = moduleContext.optString(KEY_RESULT_PDF_PATH);
		String originalImage = moduleContext.optString(KEY_ORIGINAL_PATH);
		// A missing api_version becomes -1, which later keeps the version extra out of the Intent.
		float miniApiVersion = (float)moduleContext.optDouble(KEY_API_VERSION, -1.0);

        CSOpenAPIParam params = new CSOpenAPIParam(srcImagePath, resultImgPath, resultPdfPath, originalImage, miniApiVersion);
		// The checks accumulate into one flag so each failure is logged before the single
		// ILLEGAL_PARAM reply.
		boolean paramLegalFlag = true;
		if( TextUtils.isEmpty(mAppKey) ){
			Log.d(TAG, "need auth first");
			paramLegalFlag = false;
		}
		if( null == params || !params.checkLegal() ){
			// 合法性校验
			Log.d(TAG, "param is illegal");
			paramLegalFlag = false;
		}
		// 校验图像文件是否存在
		File file = new File(srcImagePath);
		// The source must exist and be non-empty; a zero-byte file is rejected.
		if (!file.exists() || file.length() < 1) {
			Log.d(TAG, "file of imagePath not exist");
			paramLegalFlag = false;
		}
		if( !paramLegalFlag ){
			// 参数不合法
			returnScanResult(ReturnCode.ILLEGAL_PARAM, moduleContext);
		}
		else{
			// 参数合法性检测成功
			int csFlag = isCamScannerInstalled();
			// Installation is checked only after the parameters pass, so a bad call on a device
			// with no scanner gets ILLEGAL_PARAM, not INVALD_CAMSCANNER.
			if( csFlag < 0 ){
				// 未安装cs，返回错误
				returnScanResult(ReturnCode.INVALD_CAMSCANNER, moduleContext);
			}
			else{
				Uri uri = Uri.fromFile(file);
		        Intent intent = new Intent(Const.ACTION_CAMSCANNER);

		        // After the check above csFlag is 1 or 2, and pinning the package keeps the action
		        // from resolving to another app.
		        if( csFlag == 1 ){
		        	intent.setPackage(Const.CS_PACK_NAME);
		        }
		        else if( csFlag == 2 ){
		        	intent.setPackage(Const.CS_CN_PACK_NAME);
		        }
		        // The source goes as a file URI under EXTRA_STREAM; the output paths go as plain
		        // strings.
		        intent.putExtra(Intent.EXTRA_STREAM, uri);
		        intent.putExtra(Const.EXTRA_OPEN_API_APIKEY, mAppKey);
		        if( !TextUtils.isEmpty(mUserId) ) {
                    intent.putExtra(Const.EXTRA_OPEN_API_SUB_APPKEY, mUserId);
                }
		        // A version of zero or below, including the -1 default, is not sent.
		        if( params.mMinRequiredApiVersion > 0 ){
			        intent.putExtra(Const.EXTRA_OPEN_API_VERSION, params.mMinRequiredApiVersion);
		        }
		        // Always true here, because checkLegal already required a non-empty result image
		        // path.
		        if (!TextUtils.isEmpty(params.mResultImgPath)) {
			        intent.putExtra(Const.EXTRA_SCANNED_IMAGE, params.mResultImgPath);
		        }
		        if (!TextUtils.isEmpty(params.mResultPDFPath)) {
			        intent.putExtra(Const.EXTRA_SCANNED_PDF, params.mResultPDFPath);
		        }
		        if (!TextUtils.isEmpty(params.mOriginalImagePath)) {
			        intent.putExtra(Const.EXTRA_ORG_IMAGE, params.mOriginalImagePath);
		        }

		        try {
                    // The outcome arrives later in onActivityResult; if no activity handles the
                    // action, INVALD_CAMSCANNER is returned at once.
                    startActivityForResult(intent, REQ_CODE_SCAN);
		        } catch (ActivityNotFoundException anfe) {
                    Log.e(TAG, "CamScanner is not Installed");
                    returnScanResult(ReturnCode.INVALD_CAMSCANNER, moduleContext);
		        }
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_getDownloadLink(UZModuleContext moduleContext) {
		String value = getDownloadLink();
		returnValue(value, moduleContext);
    }

	public boolean isCamScannerAvailable() {
		// 版本大于或等于0，即判定为可用
		return getOpenApiVersion() >= 0;
	}

	/**
	 * 获取CamScanner服务版本，先查询海外版服务，失败后查询国内版服务
	 * @return  Camscanner服务版本。返回负数代表服务不可用
	 */
	public float getOpenApiVersion() {
		// Starts at -1 so that a null cursor or an empty cursor both read as unavailable.
		float version = -1;

		Uri uri = Uri.withAppendedPath(Uri.parse(Const.SCHEME + Const.AUTHORITY), Const.VERSION_TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first column of the first row is read.
				version = cursor.getFloat(0);
			}
			cursor.close();
		}

		// The second authority is queried only when the first gave no version of 0 or more. For
		// example, if the first returns nothing and the second returns 3.0, the result is 3.0.
		if (version < 0) {
			uri = Uri.withAppendedPath(Uri.parse(Const.SCHEME + Const.AUTHORITY_CN), Const.VERSION_TABLE_NAME);
			cursor = mContext.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					version = cursor.getFloat(0);
				}
				cursor.close();
			}
		}
		return version;
	}

	/**
	 * 检测CamScanner是否安装
	 * @return  负数表示未安装，否则为CamScanner包类型，1为海外版，2为国内版
	 */
	public int isCamScannerInstalled() {
        // Stays -1 when neither package is found.
        int flag = -1;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which drives the
            // fallback. If both variants are installed, the first wins with 1.
            PackageInfo hov_scan_pack = mContext.getPackageManager().getPackageInfo(Const.CS_PACK_NAME, PackageManager.GET_SIGNATURES);
            if( null != hov_scan_pack ){
                // 海外版返回值为1
                flag = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "CamScanner is not installed. geting CamScanner_cn");
            try {
                PackageInfo gov_scan_pack = mContext.getPackageManager().getPackageInfo(Const.CS_CN_PACK_NAME, PackageManager.GET_SIGNATURES);
                if( null != gov_scan_pack ){
                    // 国内版返回值为2
                    flag = 2;
                }
            } catch (PackageManager.NameNotFoundException e1) {
            	Log.w(TAG, "CamScanner_cn is not installed.");
            }
        }
		return flag;
	}

	public String getDownloadLink() {
		// Returns a fixed string; no lookup is made.
		return "http://files.example/output/CamScanner_Lite_OpenAPI.apk";
	}

	/**
	 * Wraps any value under the result key; if building the JSON throws, the error is only printed
	 * and no reply is sent.
	 */
	private void returnValue(Object value, UZModuleContext moduleContext) {
		try {
			JSONObject ret = new JSONObject();
			ret.put(KEY_RESULT, value);
			moduleContext.success(ret, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike returnValue, the reply is always sent, with whatever fields were added. For an
	 * unknown code the message is null, and putting null removes error_msg.
	 */
	private void returnScanResult(int errorCode, UZModuleContext moduleContext) {
		JSONObject value = new JSONObject();
		try {
			value.put(KEY_ERROR_CODE, errorCode);
			value.put(KEY_ERROR_MSG, ReturnCode.getErrorMsgByCode(errorCode));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(value, true);
	}
}
