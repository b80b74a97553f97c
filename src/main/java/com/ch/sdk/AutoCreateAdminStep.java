/*
 * Event callback that holds every argument of an auto-create-admin request and, when its event
 * fires, passes them unchanged to ChSdkClient.doAutoCreateAdmin. All fields are set in the
 * constructor, so the later call needs no further input from the caller.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class AutoCreateAdminStep extends EventCallback {
    final ChSdkClient client;
    final String address;
    final long timeStamp;
    final int type;
    final String name;
    final int startTime;
    final int endTime;
    final int loopDays;
    final int allowNum;
    final int keyId;
    final int pwdSrc;
    final ICmdCallback callback;

    AutoCreateAdminStep(ChSdkClient client, int eventId, String address, long timeStamp, int type, String name,
            int startTime, int endTime, int loopDays, int allowNum, int keyId, int pwdSrc,
            ICmdCallback callback) {
        super(eventId);
        this.client = client;
        this.address = address;
        this.timeStamp = timeStamp;
        this.type = type;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.loopDays = loopDays;
        this.allowNum = allowNum;
        this.keyId = keyId;
        this.pwdSrc = pwdSrc;
        this.callback = callback;
    }

    @Override
    public final void callback(int status) {
        // The status passed in is not checked, so doAutoCreateAdmin is called for any status, with
        // the values exactly as they were given at construction.
        client.doAutoCreateAdmin(address, timeStamp, type, name, startTime, endTime, loopDays, allowNum, keyId, pwdSrc, callback);
    }
}
