/*
 * Handles each write reply. The device echoes the address in bytes 4 to 7 and the length in bytes
 * 8 and 9, both little-endian, and both must match the chunk just sent. On a match it advances
 * writeAddr and writeOffset, reports the bytes written, and sends the next chunk or, once the
 * payload is done, requests the reboot. A mismatch, a nonzero status or a failed command aborts
 * the upgrade.
 */
package com.ch.sdk.utils;

import com.ch.sdk.ChSdkCallback;

class WriteCallback implements ChSdkCallback.OtaCallback {
    final KitLockOta owner;

    WriteCallback(KitLockOta ota) {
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
            int addr = ((((((response[7] & 255) << 8) | (response[6] & 255)) << 8) | (response[5] & 255)) << 8) | (response[4] & 255);
            int resLen = ((response[9] & 255) << 8) | (response[8] & 255);
            if (addr != this.owner.writeAddr || resLen != this.owner.chunkLength) {
                this.owner.abort(0);
            } else {
                this.owner.writeAddr = this.owner.writeAddr + this.owner.chunkLength;
                this.owner.writeOffset = this.owner.writeOffset + this.owner.chunkLength;
                if (this.owner.listener != null)
                    this.owner.listener.inProgress(this.owner.writeOffset, (long) this.owner.firmwareData.length);
                if (this.owner.writeOffset < this.owner.firmwareData.length) {
                    this.owner.writeNextChunk();
                } else {
                    this.owner.requestReboot();
                }
            }
            // The log line is written after the update, so on success it shows the already
            // advanced address and offset.
            this.owner.log(String.format("ota_6_ble_3_write_data res_addr = %d,ota_cur_write_addr = %d,res_len = %d, pDataLength = %d ,offset=%d", Integer.valueOf(addr), Integer.valueOf(this.owner.writeAddr), Integer.valueOf(resLen), Integer.valueOf(this.owner.chunkLength), Integer.valueOf(this.owner.writeOffset)));
            return;
        }
        this.owner.abort(0);
    }
}
