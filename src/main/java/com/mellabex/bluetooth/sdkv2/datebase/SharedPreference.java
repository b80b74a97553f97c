package com.mellabex.bluetooth.sdkv2.datebase;

import android.content.Context;

import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

/**
 * What the SDK keeps on the phone.
 */
public class SharedPreference {

    private static final String NAME = "sdkv2";

    /** The server's time as last saved; the phone's time until a server time is saved. */
    public long getServerTime(Context context) {
        // The default is read on every call, so an unsaved server time follows the phone's clock.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getLong("serverTime", TimeStampUtil.getCurrentTimeStamp());
    }
}
