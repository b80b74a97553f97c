/*
 * Handles each erase reply. It checks the echoed address and moves eraseAddr forward one block. It
 * then requests the next erase with a progress report, or, once the blocks cover the payload,
 * resets the write position to the base address and sends the first chunk.
 */
package com.ch.sdk.utils;

import com.ch.sdk.ChSdkCallback;

class EraseCallback implements ChSdkCallback.OtaCallback {
    final KitLockOta owner;

    EraseCallback(KitLockOta ota) {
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
            // The device must echo exactly the address that was requested. A mismatch or a nonzero
            // status ends the upgrade with the data error code.
            if (addr != this.owner.eraseAddr) {
                this.owner.abort(0);
                return;
            }
            // 每次擦除一个4096字节的块
            this.owner.eraseAddr = this.owner.eraseAddr + 4096;
            this.owner.log(String.format("ota_5_ble_2_erase_block ota_cur_erase_addr=%d, ota_base_addr = %d,ota_data_bin.length = %d", Integer.valueOf(this.owner.eraseAddr), Integer.valueOf(this.owner.baseAddr), Integer.valueOf(this.owner.firmwareData.length)));
            // A 10000-byte payload is erased at base, base+4096 and base+8192, reporting 40 and
            // then 81 percent. This callback never reports 100.
            if (this.owner.eraseAddr < this.owner.baseAddr + this.owner.firmwareData.length) {
                float erased = (float) (this.owner.eraseAddr - this.owner.baseAddr);
                float total = (float) this.owner.firmwareData.length;
                if (this.owner.listener != null)
                    this.owner.listener.onEraseBlock((int) ((erased / total) * 100.0f));
                this.owner.requestErase();
                return;
            }
            this.owner.writeOffset = 0;
            this.owner.writeAddr = this.owner.baseAddr;
            this.owner.writeNextChunk();
            return;
        }
        this.owner.abort(0);
    }
}
