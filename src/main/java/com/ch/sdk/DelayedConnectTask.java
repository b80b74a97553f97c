/*
 * Runnable that, when run, asks the client to request a connection to the stored address with 0 as
 * the second argument.
 */
package com.ch.sdk;

class DelayedConnectTask implements Runnable {
    final RegisterFingerCmdCallback owner;
    final String address;

    DelayedConnectTask(RegisterFingerCmdCallback owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void run() {
        ChSdkClient.getClient().requestConnection(address, 0);
    }
}
