/*
 * Handles the reply to the base-address request, which is the first OTA step. On status 0 it
 * stores the device's base address, reports 0% erase progress and starts erasing at that address.
 * Any other status or a failed command aborts the upgrade.
 */
package com.ch.sdk.utils;

import com.ch.sdk.ChSdkCallback;

class BaseAddrCallback implements ChSdkCallback.OtaCallback {
    final KitLockOta owner;

    BaseAddrCallback(KitLockOta ota) {
        this.owner = ota;
    }

    @Override
    public void onFail(int error) {
        this.owner.abort(1);
    }

    @Override
    public void onResult(byte[] response) {
        if (this.owner.cancelled) {
            return;
        }
        if (response[0] == 0) {
            // 基地址以小端序存放在第4-7字节
            this.owner.baseAddr = response[7] & 255;
            this.owner.baseAddr = this.owner.baseAddr << 8;
            this.owner.baseAddr = this.owner.baseAddr | (response[6] & 255);
            this.owner.baseAddr = this.owner.baseAddr << 8;
            this.owner.baseAddr = this.owner.baseAddr | (response[5] & 255);
            this.owner.baseAddr = this.owner.baseAddr << 8;
            this.owner.baseAddr = this.owner.baseAddr | (response[4] & 255);
            this.owner.eraseAddr = this.owner.baseAddr;
            if (this.owner.listener != null)
                this.owner.listener.onEraseBlock(0);
            this.owner.requestErase();
            return;
        }
        this.owner.abort(0);
    }
}
