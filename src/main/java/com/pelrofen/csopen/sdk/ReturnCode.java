/*
 * Integer result codes sent to JavaScript as error_code, with getErrorMsgByCode mapping each to
 * English text for error_msg. The module sets the 6000-range codes itself; codes in the 4000, 5000
 * and 7000 ranges only arrive as the scanner's forwarded response code. The ERROR_MSG_ constants
 * repeat the switch texts, and the switch does not read them, so an edit to one must be copied to
 * the other.
 */
package com.pelrofen.csopen.sdk;

/**
 * Plain int constants rather than an enum, so any int the scanner sends passes through unchanged
 * and can reach the lookup unlisted.
 */
public class ReturnCode {
	/**
	 * 调用成功，返回正常结果
	 */
	public static final int OK = 6000;

	/**
	 * 用户取消操作
	 */
	public static final int CANCEL = 6001;

	/**
	 * 请求参数非法
	 */
	public static final int ILLEGAL_PARAM = 6002;

	/**
	 * CamScanner无法访问
	 */
	public static final int INVALD_CAMSCANNER = 6003;

	/**
	 * 应用未注册
	 */
	public static final int APP_UNREGISTERED = 4002;

	/**
	 * 应用授权/认证失败，可能是网络不可用导致
	 */
	public static final int APP_AUTH_FAILED = 4003;

	/**
	 * 包名校验失败
	 */
	public static final int INVALID_APP = 4004;

	/**
	 * 签名校验失败
	 */
	public static final int INVALID_APP_SIGNATURE = 4005;

	/**
	 * API调用传入的源图不合法
	 */
	public static final int INVALID_SOURCE = 4006;

	/**
	 * 用户名参数非法
	 */
	public static final int INVALID_SUB_APP_KEY = 4007;

	/**
	 * 应用授权过期
	 */
	public static final int AUTH_EXPIRED = 5003;

	/**
	 * Mode不可用
	 */
	public static final int MODE_UNAVAILABLE = 5006;

	/**
	 * 当天请求次数达到限制
	 */
	public static final int NUM_LIMITED = 5007;

	/**
	 * 请求设备数目达到上限
	 */
	public static final int DEVICE_LIMITED = 5008;

	/**
	 * API版本号非法
	 */
	public static final int API_VERSION_ILLEGAL = 5009;

	/**
	 * 用户未登录
	 */
	public static final int NOT_LOGIN = 5010;

	/**
	 * 设备不被支持
	 */
	public static final int DEVICE_ID_ERROR = 5011;

	/**
	 * 无法保存扫描图像
	 */
	public static final int STORE_JPG_ERROR = 7001;

	/**
	 * 无法保存图像处理后生成的PDF文档
	 */
	public static final int STORE_PDF_ERROR = 7002;

	/**
	 * 无法保存原始图像
	 */
	public static final int STORE_ORG_ERROR = 7003;

	/**
	 * 根据错误码获取错误信息，未知错误码返回null
	 */
	public static String getErrorMsgByCode(int errorCode) {
		// Starts null, so an unlisted code returns null; for example, -1 arrives when the scanner
		// sent no response code.
		String msg = null;
		// Every case assigns and breaks; without a break, msg would be overwritten by the next
		// case's text.
		switch(errorCode) {
			// Set by the module on RESULT_OK.
			case OK:
				msg = "The returned result is OK.";
				break;

			// Set by the module on RESULT_CANCELED.
			case CANCEL:
				msg = "User cancel this operation.";
				break;

			// Set by scanImage for a missing app key, failed checkLegal or a missing or empty
			// source file.
			case ILLEGAL_PARAM:
				msg = "Illegal Parameters, please check your params for scanImage ";
				break;

			// Set when no scanner package is installed or no activity handles the scan action.
			case INVALD_CAMSCANNER:
				msg = "CamScanner is not available.";
				break;

			// From here on the codes come only from the scanner's response extra.
			case APP_UNREGISTERED:
				msg = "Authorization error, please input the legal APP_KEY";
				break;

			case APP_AUTH_FAILED:
				msg = "Authorization failed, maybe there is no network available.";
				break;

			case INVALID_APP:
				msg = "Invalid App package name. Please call CamScanner OpenAPI by startActivityForResult().";
				break;

			case INVALID_APP_SIGNATURE:
				msg = "Invalid app signature, make sure that the signature of the app is the same to that when you apply OpenAPI.";
				break;

			case INVALID_SOURCE:
				msg = "The source image is invalid, such as the image file does not exist, broken, or not JPEG or PNG format.";
				break;

			case INVALID_SUB_APP_KEY:
				msg = "The User_ID is invalid.";
				break;

			case AUTH_EXPIRED:
				msg = "The 3rd party App certification is expired.";
				break;

			case MODE_UNAVAILABLE:
				msg = "The enhance mode which user chooses is not authorized for the 3rd party App.";
				break;

			case NUM_LIMITED:
				msg = "The request times has reached the limitation in one day.";
				break;

			case DEVICE_LIMITED:
				msg = "The number of request devices reach the limitation.";
				break;

			case API_VERSION_ILLEGAL:
				msg = "The request open api_version is higher than that in CamScanner.";
				break;

			case NOT_LOGIN:
				msg = "The request can be used only if CamScanner has an account logging in.";
				break;

			case DEVICE_ID_ERROR:
				msg = "The call device is not supported.";
				break;

			// The 7000 range covers failures to write each of the three output paths: scanned
			// image, PDF and original image.
			case STORE_JPG_ERROR:
				msg = "Can\u2019t save the scanned image. The file is invalid, such as file not exists or no enough space to save the image.";
				break;

			case STORE_PDF_ERROR:
				msg = "CamScanner can\u2019t save the pdf document. The file is invalid, such as file not exists or no enough space to save the image.";
				break;

			case STORE_ORG_ERROR:
				msg = "CamScanner can\u2019t save the original image. The file is invalid, such as file not exists or no enough space to save the image.";
				break;
		}
		return msg;
	}

	/**
	 * Same texts as the switch, kept as separate literals.
	 */
	public static final String ERROR_MSG_OK = "The returned result is OK.";

	public static final String ERROR_MSG_CANCEL = "User cancel this operation.";

	public static final String ERROR_MSG_ILLEGAL_PARAM = "Illegal Parameters, please check your params for scanImage ";

	public static final String ERROR_MSG_INVALD_CAMSCANNER = "CamScanner is not available.";

	public static final String ERROR_MSG_APP_UNREGISTERED = "Authorization error, please input the legal APP_KEY";

	public static final String ERROR_MSG_APP_AUTH_FAILED = "Authorization failed, maybe there is no network available.";

	public static final String ERROR_MSG_INVALID_APP = "Invalid App package name. Please call CamScanner OpenAPI by startActivityForResult().";

	public static final String ERROR_MSG_INVALID_APP_SIGNATURE = "Invalid app signature, make sure that the signature of the app is the same to that when you apply OpenAPI.";

	public static final String ERROR_MSG_INVALID_SOURCE = "The source image is invalid, such as the image file does not exist, broken, or not JPEG or PNG format.";

	public static final String ERROR_MSG_INVALID_SUB_APP_KEY = "The User_ID is invalid.";

	public static final String ERROR_MSG_AUTH_EXPIRED = "The 3rd party App certification is expired.";

	public static final String ERROR_MSG_MODE_UNAVAILABLE = "The enhance mode which user chooses is not authorized for the 3rd party App.";

	public static final String ERROR_MSG_NUM_LIMITED = "The request times has reached the limitation in one day.";

	public static final String ERROR_MSG_DEVICE_LIMITED = "The number of request devices reach the limitation.";

	public static final String ERROR_MSG_API_VERSION_ILLEGAL = "The request open api_version is higher than that in CamScanner.";

	public static final String ERROR_MSG_NOT_LOGIN = "The request can be used only if CamScanner has an account logging in.";

	public static final String ERROR_MSG_DEVICE_ID_ERROR = "The call device is not supported.";

	public static final String ERROR_MSG_STORE_JPG_ERROR = "Can\u2019t save the scanned image. The file is invalid, such as file not exists or no enough space to save the image.";

	public static final String ERROR_MSG_STORE_PDF_ERROR = "CamScanner can\u2019t save the pdf document. The file is invalid, such as file not exists or no enough space to save the image.";

	public static final String ERROR_MSG_STORE_ORG_ERROR = "CamScanner can\u2019t save the original image. The file is invalid, such as file not exists or no enough space to save the image.";
}
