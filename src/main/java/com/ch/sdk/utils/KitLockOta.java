/*
 * Upgrades the lock's firmware through a chain of asynchronous KitLockModel commands: get the base
 * address, erase blocks, write small chunks, then reboot with the payload's length and CRC. Each
 * callback class reads and updates the address, offset and state fields here and then calls the
 * next request method. state is 0 when idle and 1 to 4 for those steps. cancelled stops callbacks
 * and requests from going on, and failures end in end(), which resets state and tells the
 * listener.
 */
package com.ch.sdk.utils;

import ch.ble.lib.utils.SdkLogger;
import com.ch.sdk.ChErrorCode;
import com.ch.sdk.ChSdkCallback;
import com.ch.sdk.KitLockModel;

/**
 * Ota组件包含四步，第一步获取基地址；第二步擦除地址空间；第三步使用分包写入；第四步重启
 */
public class KitLockOta {

    KitLockModel model;
    private int hardwareType;
    private byte[] header;
    byte[] firmwareData;
    int firmwareVersion;
    private int ackCount = 0;
    /**
     * Ota基地址
     */
    int baseAddr = 0;
    /**
     * 当前擦除地址
     */
    int eraseAddr = 0;
    /**
     * 当前写入地址
     */
    int writeAddr = 0;
    /**
     * 当前写入偏移
     */
    int writeOffset = 0;
    /**
     * 最大传输包: what an OTA frame (7 bytes of head) leaves of the link's 20 bytes
     */
    int maxChunkSize = 13;
    /**
     * 当前分包长度
     */
    int chunkLength;
    int state = 0;
    boolean cancelled;
    ChSdkCallback.OtaCallback eraseCallback = new EraseCallback(this);
    ChSdkCallback.OtaCallback writeCallback = new WriteCallback(this);
    ChSdkCallback.OtaCallback rebootCallback = new RebootCallback(this);
    OnLockOtaListener listener;

    public KitLockOta(KitLockModel model) {
        this.model = model;
    }

    public void destroy() {
        // state is cleared first, so the stopOtaUpgrade call below does not report a cancel to the
        // listener.
        state = 0;
        stopOtaUpgrade();
        removeListener();
        if (this.eraseCallback != null) {
            eraseCallback = null;
        }
        if (this.writeCallback != null) {
            writeCallback = null;
        }
        if (this.rebootCallback != null) {
            rebootCallback = null;
        }
        if (this.model != null) {
            // 66 is the same key startUpgrade uses to register the disconnect watcher.
            this.model.unregisterConnectChangedListener(66);
            this.model = null;
        }
    }

    public void removeListener() {
        if (listener != null)
            listener = null;
    }

    public void setOtaListener(OnLockOtaListener listener) {
        this.listener = listener;
    }

    public void startUpgrade(int hardwareType, int firmwareVersion, byte[] firmwareData, OnLockOtaListener listener) {
        // The input must hold at least 32 bytes. Bytes 16 to 31 become the header, the rest
        // becomes the payload, and bytes 0 to 15 are not used, so a 1056-byte file gives a
        // 1024-byte payload.
        if (state > 0 || model == null) return;
        this.header = new byte[16];
        this.firmwareData = new byte[firmwareData.length - 32];
        System.arraycopy(firmwareData, 16, this.header, 0, 16);
        System.arraycopy(firmwareData, 32, this.firmwareData, 0, firmwareData.length - 32);
        this.hardwareType = hardwareType;
        this.firmwareVersion = firmwareVersion;
        this.listener = listener;
        model.registerConnectListener(66, new BleDisconnectWatcher(this));
        requestBaseAddr();
    }

    public void stopOtaUpgrade() {
        cancelled = true;
        // an upgrade under way ends: its listener hears it, and a new one may start
        if (state > 0) {
            end(ChErrorCode.ERROR_CODE_OPERATION_CANCEL);
        }
    }

    final void requestErase() {
        state = 2;
        // state is updated before the cancel check, so a cancelled run still shows the step it
        // reached; the command is just not sent.
        if (cancelled) return;

        byte[] dataSendHeader = null;
        // Only the first erase carries the 19-byte header: the 16 header bytes, the low byte of
        // the hardware type, then the version big-endian, so 0x0102 becomes 01 02.
        if (eraseAddr == baseAddr) {
            dataSendHeader = new byte[16 + 3];
            System.arraycopy(header, 0, dataSendHeader, 0, header.length);
            dataSendHeader[16] = (byte) (hardwareType & 0xff);
            dataSendHeader[17] = (byte) (firmwareVersion >> 8 & 0xff);
            dataSendHeader[18] = (byte) (firmwareVersion & 0xff);
        }
        model.otaCmdEraseAddr(eraseAddr, dataSendHeader, eraseCallback);
    }

    final void writeNextChunk() {
        state = 3;
        if (cancelled) return;
        int length = maxChunkSize;
        // Every chunk is maxChunkSize bytes except the last, so a 30-byte payload is sent as 13,
        // 13 and 4. chunkLength is kept so WriteCallback can check the echoed length.
        if (firmwareData.length - writeOffset < maxChunkSize) {
            length = firmwareData.length - writeOffset;
        }

        byte[] bytes = new byte[length];
        this.chunkLength = length;
        System.arraycopy(this.firmwareData, writeOffset, bytes, 0, length);
        model.otaCmdWriteData(writeAddr, bytes, writeCallback);
    }

    final void requestReboot() {
        state = 4;
        if (cancelled) return;
        // The CRC covers the payload only, not the header, and starts from 0.
        int crc = crc32(0, firmwareData, 0, firmwareData.length);
        log(String.format(" crc32 = %d ,ota_data_bin.length = %d ", crc, this.firmwareData.length));
        model.otaCmdReboot(firmwareData.length, crc, rebootCallback);
    }

    private void requestBaseAddr() {
        state = 1;
        // Each new run clears cancelled here, so a stop left over from an earlier run does not
        // block it.
        cancelled = false;
        baseAddr = 0;
        ackCount = 0;
        model.otaCmdGetBaseAddr(new BaseAddrCallback(this));
    }

    private int crc32(int crc, byte[] data, int offset, int length) {
        while (true) {
            int remaining = length - 1;
            if (length == 0) {
                // XOR with 0 and AND with -1 leave crc unchanged, so an empty range returns the
                // start value.
                return (crc ^ 0) & -1;
            }
            crc = (crc << 8) ^ Utils.CRC_TO_8[((crc / 256) ^ data[offset]) & 255];
            offset = offset + 1;
            length = remaining;
        }
    }

    void abort(int error) {
        // Callbacks pass 0 for a bad or mismatched reply and 1 for a failed command. The
        // disconnect watcher passes the link status.
        end(error == 0 ? ChErrorCode.ERROR_CODE_DATA_ERROR : ChErrorCode.ERROR_CODE_DISCONNECTED);
    }

    /** Ends the upgrade, then tells its listener why. */
    private void end(int code) {
        state = 0;
        if (listener != null)
            listener.onFail(code);
        if (model != null) {
            model.unregisterConnectChangedListener(66);
        }
    }

    void log(String message) {
        SdkLogger.logInfo("KitLockOta", message);
    }

    public interface OnLockOtaListener {

        /**
         * 擦除地址进度【0-100】
         *
         * @param progress 进度值
         */
        void onEraseBlock(int progress);

        /**
         * 升级进度
         *
         * @param progress 已写入字节数
         * @param total    总字节数
         */
        void inProgress(int progress, long total);

        /**
         * 升级成功
         */
        void onSuccess();

        /**
         * 升级失败
         *
         * @param error 错误码
         */
        void onFail(int error);
    }
}
