/*
 * Event callback that, when it fires, asks the client's mChManage to build a command for the
 * stored address and callback. It then writes the resulting bytes to that address. The status
 * argument is not used.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class CommandEventCallback extends EventCallback {
    final ChSdkClient client;
    final String address;
    final ICmdCallback callback;

    CommandEventCallback(ChSdkClient client, int eventId, String address, ICmdCallback callback) {
        super(eventId);
        this.client = client;
        this.address = address;
        this.callback = callback;
    }

    @Override
    public void callback(int status) {
        byte[] bs = client.mChManage.buildCommand(address, callback);
        client.write(address, bs);
    }
}
