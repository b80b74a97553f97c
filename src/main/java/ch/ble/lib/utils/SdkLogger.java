/*
 * Every logging method has an empty body, so calls do nothing for any tag, class or message, even
 * null, though callers still evaluate their arguments. DEBUG_ENABLED is fixed at false, and no
 * method reads TAG.
 */
package ch.ble.lib.utils;

/**
 * 日志输出在此版本中已关闭，所有方法均为空实现
 */
public class SdkLogger {

	private static final String TAG = "ChSDK";

	public static final boolean DEBUG_ENABLED = false;

	public static void logVerbose(Class<?> clazz, String msg) {
	}

	public static void logVerbose(String msg) {
	}

	public static void logVerbose(String tag, String msg) {
	}

	public static void logDebug(Class<?> clazz, String msg) {
	}

	public static void logDebug(String msg) {
	}

	public static void logDebug(String tag, String msg) {
	}

	public static void logInfo(Class<?> clazz, String msg) {
	}

	public static void logInfo(String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}

	public static void logWarning(Class<?> clazz, String msg) {
	}

	public static void logWarning(String msg) {
	}

	public static void logWarning(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
	}
}
