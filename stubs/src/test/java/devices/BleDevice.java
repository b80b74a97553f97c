// Stand-in for a Bluetooth LE peripheral (a device), reached through Robolectric's Bluetooth
// shadows: it advertises to LE scans, takes a GATT connection to its address, offers its service,
// hands each write to the device's own logic and sends notifications back, all on its own "radio"
// thread as a real link would; it may drop the link, and a client the app has closed reaches it no
// more.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BleDevice {

    /** The standard client characteristic configuration descriptor (0x2902). */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    protected final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "radio");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattService service;
    private List<BluetoothGattService> extra = new ArrayList<>();

    protected BleDevice(String address) {
        this.address = address;
    }

    /** The service it offers, built anew for each connection. */
    protected abstract BluetoothGattService service();

    /** Any further services it offers. */
    protected BluetoothGattService[] moreServices() {
        return new BluetoothGattService[0];
    }

    /** A write from the app to one of its characteristics; runs on the writer's thread. */
    protected abstract void received(UUID characteristic, byte[] value);

    /** Makes the device present: it can be found and connected to from now on. */
    public void install(String name) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        radio.scheduleAtFixedRate(this::advertise, 50, 100, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        radio.shutdownNow();
    }

    private void advertise() {
        byte[] record = advertisement();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
        List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        if (!scans.isEmpty()) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : scans) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** What it advertises: its flags and its complete name. */
    private byte[] advertisement() {
        byte[] name = device.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return join(new byte[] {2, 1, 6, (byte) (name.length + 1), 9}, name);
    }

    private synchronized void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt link = shadowOf(newGatt);
        service = service();
        List<BluetoothGattService> services = new ArrayList<>(Arrays.asList(moreServices()));
        services.add(0, service);
        for (BluetoothGattService offered : services) {
            link.addDiscoverableService(offered);
            for (BluetoothGattCharacteristic characteristic : offered.getCharacteristics()) {
                link.allowCharacteristicNotification(characteristic);
            }
        }
        extra = services;
        gatt = newGatt;
        app = link.getGattCallback();
        link.setGattCallback(new Link(app));
        radio.schedule(() -> link.notifyConnection(address), 100, TimeUnit.MILLISECONDS);
    }

    /** The device drops the link, as one that goes out of reach does. */
    public synchronized void dropLink() {
        BluetoothGatt dropped = gatt;
        radio.execute(() -> shadowOf(dropped).notifyDisconnection(address));
    }

    /** Sends a notification on a characteristic after a while, as the device's radio does. */
    protected synchronized void sendLater(UUID characteristic, byte[] value, long millis) {
        BluetoothGatt toGatt = gatt;
        BluetoothGattCallback toApp = app;
        BluetoothGattCharacteristic found = null;
        for (BluetoothGattService offered : extra) {
            found = found != null ? found : offered.getCharacteristic(characteristic);
        }
        BluetoothGattCharacteristic target = found;
        radio.schedule(() -> {
            if (shadowOf(toGatt).isConnected() && !shadowOf(toGatt).isClosed()) {
                target.setValue(value);
                toApp.onCharacteristicChanged(toGatt, target, value);
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    /** Sends a frame in notifications of at most 20 bytes, as the link carries them. */
    protected void sendFrame(UUID characteristic, byte[] frame, long millis) {
        for (int i = 0; i < frame.length; i += 20) {
            byte[] part = new byte[Math.min(20, frame.length - i)];
            System.arraycopy(frame, i, part, 0, part.length);
            sendLater(characteristic, part, millis);
        }
    }

    protected static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    protected static byte[] be32(long value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    protected static long be32(byte[] p, int at) {
        return (p[at] & 0xffL) << 24 | (p[at + 1] & 0xff) << 16 | (p[at + 2] & 0xff) << 8 | (p[at + 3] & 0xff);
    }

    protected static String hex(byte[] data, int from, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            text.append(String.format("%02X", data[i]));
        }
        return text.toString();
    }

    protected static byte[] unhex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    protected static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    /** Sits between the app's GATT callback and the link: writes reach the device first. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // the link carries 20 bytes a write (no larger MTU is asked for); a longer one is lost,
            // and a closed client reaches no device
            if (characteristic.getValue().length <= 20 && !shadowOf(gatt).isClosed()) {
                received(characteristic.getUuid(), characteristic.getValue().clone());
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }
}
