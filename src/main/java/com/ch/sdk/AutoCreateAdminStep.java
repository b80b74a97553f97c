package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

/**
 * Deferred event that carries every auto-create-admin argument until it fires.
 */
class AutoCreateAdminStep extends EventCallback {
    final ChSdkClient client;
    final String address;
    final long code;
    final int kind;
    final String userName;
    final int startTime;
    final int endTime;
    final int weekMask;
    final int flags;
    final int index;
    final int pwdType;
    final ICmdCallback callback;

    AutoCreateAdminStep(ChSdkClient client, int eventId, String address, long code, int kind, String userName,
            int startTime, int endTime, int weekMask, int flags, int index, int pwdType,
            ICmdCallback callback) {
        super(eventId);
        this.client = client;
        this.address = address;
        this.code = code;
        this.kind = kind;
        this.userName = userName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.weekMask = weekMask;
        this.flags = flags;
        this.index = index;
        this.pwdType = pwdType;
        this.callback = callback;
    }

    @Override
    public final void callback(int eventId) {
        // All captured fields are passed through in order; any check on them happens in
        // doAutoCreateAdmin.
        client.doAutoCreateAdmin(address, code, kind, userName, startTime, endTime, weekMask, flags, index, pwdType, callback);
    }
}
