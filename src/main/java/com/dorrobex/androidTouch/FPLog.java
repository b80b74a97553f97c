/*
 * Writes info-level log lines under the fixed tag "FPLog".
 */
package com.dorrobex.androidTouch;

import android.util.Log;

public class FPLog {

	public static void log(String text){
		Log.i("FPLog",text);
	}

}
