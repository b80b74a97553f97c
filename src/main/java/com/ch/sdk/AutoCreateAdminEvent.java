/*
 * Event callback that waits for its event to fire. It then builds the auto-create-admin completion
 * bytes for the stored address and type and writes them to that address.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class AutoCreateAdminEvent extends EventCallback {
    final ChSdkClient client;
    final String address;
    final int type;
    final ICmdCallback callback;

    AutoCreateAdminEvent(ChSdkClient client, int eventId, String address, int type, ICmdCallback callback) {
        super(eventId);
        this.client = client;
        this.address = address;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void callback(int status) {
        // The status argument is ignored, so the bytes are built and written whatever status
        // arrives.
        byte[] bs = client.mChManage.autoCreateAdminDone(address, type, callback);
        client.write(address, bs);
    }
}
