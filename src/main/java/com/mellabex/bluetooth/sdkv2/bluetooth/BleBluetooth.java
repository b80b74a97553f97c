/*
 * Holds one GATT connection to a lock and moves bytes over it in both directions. connect opens
 * the link, but its callback is answered only after services are discovered, notifications are
 * enabled and that descriptor write completes. send cuts a frame into pieces of at most 20 bytes
 * and queues them. The pieces are written one at a time, and the next is written only when the
 * previous write is acknowledged. Notifications are appended to a buffer until its size reaches
 * the first byte read as an unsigned length, and the whole buffer then goes to the Listener. close
 * resets all of this state and releases the GATT.
 */
package com.mellabex.bluetooth.sdkv2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.mellabex.bluetooth.sdkv2.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * The GATT link to one v2 lock: frames are written in 20-byte pieces to the write characteristic,
 * and the lock's frames come back as notifications, each whole once its length byte is met.
 */
class BleBluetooth {

    static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor: writing
     * ENABLE_NOTIFICATION_VALUE to it turns on the lock's notifications.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Where whole frames from the lock, and the end of the link, are handed on. */
    interface Listener {
        void onFrame(byte[] frame);

        void onDisconnected();
    }

    private final Listener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic write;
    /**
     * Callback of the connect in progress; connected() takes and clears it, so it is answered at
     * most once.
     */
    private Callback<String> connecting;
    /**
     * volatile because isConnected reads it without holding this object's monitor, while the GATT
     * callbacks set it.
     */
    private volatile boolean connected;
    private final Queue<byte[]> pieces = new LinkedList<>();
    /**
     * True while one piece waits for its onCharacteristicWrite, since a GATT client carries one
     * write at a time.
     */
    private boolean writing;
    /**
     * Bytes of the frame being assembled from notifications.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    BleBluetooth(Listener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    synchronized void connect(Context context, String mac, Callback<String> callback) {
        // Drops any earlier link, its queued pieces and its partial frame before opening a new
        // one; the monitor is reentrant, so calling the synchronized close here is allowed.
        close();
        connecting = callback;
        // autoConnect false makes a direct connection attempt; every result arrives on
        // gattCallback.
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    synchronized void close() {
        connected = false;
        pieces.clear();
        writing = false;
        incoming.reset();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    synchronized void send(byte[] frame) {
        // Example: a 45-byte frame becomes pieces of 20, 20 and 5 bytes, queued in order behind
        // any pieces already waiting.
        for (int i = 0; i < frame.length; i += 20) {
            byte[] piece = new byte[Math.min(20, frame.length - i)];
            System.arraycopy(frame, i, piece, 0, piece.length);
            pieces.add(piece);
        }
        writeNext();
    }

    private synchronized void writeNext() {
        // Nothing is written while a write is outstanding, the queue is empty or the link is
        // closed; onCharacteristicWrite calls back here to continue with the queue.
        if (writing || pieces.isEmpty() || gatt == null) {
            return;
        }
        writing = true;
        write.setValue(pieces.poll());
        gatt.writeCharacteristic(write);
    }

    private synchronized void connected(boolean ok, String reason) {
        // Taking and clearing the callback means a later state change, such as a disconnect after
        // success, cannot answer it again, while connected still follows the newest state.
        Callback<String> callback = connecting;
        connecting = null;
        connected = ok;
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onSuccess("连接成功");
        } else {
            callback.onFailed(reason);
        }
    }

    private void received(byte[] value) {
        byte[] frame = null;
        synchronized (this) {
            incoming.write(value, 0, value.length);
            byte[] data = incoming.toByteArray();
            // The frame is whole once the buffer holds at least as many bytes as its first byte
            // says. Example: a 20-byte notification starting 0x1A (26) waits, and a following
            // 6-byte one makes 26 and releases the frame. A longer buffer is passed on whole,
            // extra bytes included.
            if (data.length > 0 && data.length >= (data[0] & 0xff)) {
                incoming.reset();
                frame = data;
            }
        }
        // The listener is called after the synchronized block, so it runs without this object's
        // monitor.
        if (frame != null) {
            listener.onFrame(frame);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Success is not reported yet; discovery and enabling notifications come first.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a link that had finished setup reports onDisconnected; a drop during setup
                // instead fails the pending connect callback.
                boolean was = connected;
                connected(false, "蓝牙连接失败");
                if (was) {
                    listener.onDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                connected(false, "未发现锁的服务");
                return;
            }
            write = service.getCharacteristic(WRITE);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            // Both steps are needed: the local flag makes Android deliver notifications, and the
            // descriptor write asks the lock to send them.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write is the last setup step, so its status decides whether connect
            // succeeded.
            connected(status == BluetoothGatt.GATT_SUCCESS, "蓝牙连接失败");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleBluetooth.this) {
                // Any status, success or not, clears the flag and moves on to the next piece.
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(value);
        }
    };
}
