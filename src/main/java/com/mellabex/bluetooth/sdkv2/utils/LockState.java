/*
 * Maps a lock's status reply to a Chinese display message; only command 4, marked as finger vein,
 * is recognised, and its four-character result code picks the text by exact, case-sensitive string
 * match.
 */
package com.mellabex.bluetooth.sdkv2.utils;

public class LockState {

	public static String getState(int comand,String result) {
		// Returned empty for any other command, any unlisted code, or a null result, because the
		// constant's equals on null is false.
		String state="";
		if (comand==4) {// 指静脉
			if ("0000".equals(result)) {
				state="未进入指静脉添加状态";
			}else if ("0010".equals(result)) {
				state="等待添加状态";
			}else if ("0011".equals(result)) {
				// Codes 0011 through 001F, which use A to F after 0019, prompt for enrollment
				// scans 1 through 15 in order.
				state="请第1次录入指静脉";
			}else if ("0012".equals(result)) {
				state="请第2次录入指静脉";
			}else if ("0013".equals(result)) {
				state="请第3次录入指静脉";
			}else if ("0014".equals(result)) {
				state="请第4次录入指静脉";
			}else if ("0015".equals(result)) {
				state="请第5次录入指静脉";
			}else if ("0016".equals(result)) {
				state="请第6次录入指静脉";
			}else if ("0017".equals(result)) {
				state="请第7次录入指静脉";
			}else if ("0018".equals(result)) {
				state="请第8次录入指静脉";
			}else if ("0019".equals(result)) {
				state="请第9次录入指静脉";
			}else if ("001A".equals(result)) {
				state="请第10次录入指静脉";
			}else if ("001B".equals(result)) {
				state="请第11次录入指静脉";
			}else if ("001C".equals(result)) {
				state="请第12次录入指静脉";
			}else if ("001D".equals(result)) {
				state="请第13次录入指静脉";
			}else if ("001E".equals(result)) {
				state="请第14次录入指静脉";
			}else if ("001F".equals(result)) {
				state="请第15次录入指静脉";
			}else if ("0020".equals(result)) {
				state="添加成功";
			}else if ("0030".equals(result)) {
				// Codes 0030 to 0033 are the failure outcomes: unknown type, timeout, user
				// interruption and full key storage.
				state="未知类型失败";
			}else if ("0031".equals(result)) {
				state="录入超时失败";
			}else if ("0032".equals(result)) {
				state="用户中断";
			}else if ("0033".equals(result)) {
				state="钥匙已满";
			}else if ("0041".equals(result)) {
				// Codes 0041 through 004E confirm scans 1 through 14 and ask the user to lift the
				// finger; any later code falls through to the empty string.
				state="第1次录入成功，等待手指拿开";
			}else if ("0042".equals(result)) {
				state="第2次录入成功，等待手指拿开";
			}else if ("0043".equals(result)) {
				state="第3次录入成功，等待手指拿开";
			}else if ("0044".equals(result)) {
				state="第4次录入成功，等待手指拿开";
			}else if ("0045".equals(result)) {
				state="第5次录入成功，等待手指拿开";
			}else if ("0046".equals(result)) {
				state="第6次录入成功，等待手指拿开";
			}else if ("0047".equals(result)) {
				state="第7次录入成功，等待手指拿开";
			}else if ("0048".equals(result)) {
				state="第8次录入成功，等待手指拿开";
			}else if ("0049".equals(result)) {
				state="第9次录入成功，等待手指拿开";
			}else if ("004A".equals(result)) {
				state="第10次录入成功，等待手指拿开";
			}else if ("004B".equals(result)) {
				state="第11次录入成功，等待手指拿开";
			}else if ("004C".equals(result)) {
				state="第12次录入成功，等待手指拿开";
			}else if ("004D".equals(result)) {
				state="第13次录入成功，等待手指拿开";
			}else if ("004E".equals(result)) {
				state="第14次录入成功，等待手指拿开";
			}
		}
		return state;
	}
}
