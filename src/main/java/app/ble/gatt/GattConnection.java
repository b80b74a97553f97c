/*
 * Manages one Android GATT connection to a BLE peripheral. It opens the link, retries failed
 * attempts on timers, discovers services, switches on notifications, and runs reads, writes and
 * notification changes one at a time through a command queue. The platform callbacks update the
 * connection flags and post what-coded messages to a main-looper handler, whose dispatchMessage
 * drives the connect state machine and calls the registered listeners on the main thread. A
 * successful attempt runs connect, onConnectionStateChange, a delayed connect check that starts
 * discovery when config.isAutoReconnect() holds, and onServicesDiscovered. When
 * config.isConnected() holds, a pass then queues notification enables, and the first descriptor
 * write reports onConnected. Each queued command holds commandBusy until its completion callback,
 * or its own failure, calls completeCommand, which starts the next one.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.ble.BleManager;

import ch.ble.lib.listener.OnCharacteristicChangedListener;
import ch.ble.lib.listener.CharacteristicReadListener;
import ch.ble.lib.listener.OnConnectResultCallback;
import ch.ble.lib.listener.MtuListener;
import ch.ble.lib.listener.RssiListener;
import ch.ble.lib.utils.BluetoothUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The class extends BluetoothGattCallback, so the same instance is passed to connectGatt and
 * receives every GATT event for the client it opened.
 */
public class GattConnection extends BluetoothGattCallback  {
    /**
     * Set true only by a STATE_CONNECTED callback. Disconnect paths, retries and close() clear it,
     * and the reconnect timers read it to decide whether a retry is still needed.
     */
    private boolean connected = false;
    /**
     * True from connect() until the link comes up, drops, times out or is closed; it is exposed
     * only through isConnecting().
     */
    private boolean connecting = false;
    /**
     * 自动重连次数
     */
    public int retryCount = 1;
    /**
     * connect() loads this into retryCount. While retryCount is above 0, each unexpected
     * disconnect during an attempt decrements it and schedules MSG_RECONNECT instead of being
     * reported.
     */
    public final int retryLimit = 2;
    /**
     * Marks an attempt started by connect(). Together with retryCount > 0, it makes a disconnect
     * callback schedule a retry instead of reporting the loss; disconnect() and finishDisconnect
     * clear it.
     */
    public boolean connectInProgress = false;
    /**
     * Last priority the stack accepted. -1 is outside the platform's CONNECTION_PRIORITY
     * constants, so the first setConnectionPriority call issues a request.
     */
    private int connectionPriority = -1;
    /**
     * 自动连接
     */
    int reconnecting = 0;
    /**
     * Built from the 16-bit 0x2902 Client Characteristic Configuration descriptor number.
     * enableNotification and disableNotification write the platform ENABLE/DISABLE values into
     * this descriptor.
     */
    public static final UUID CLIENT_CONFIG_UUID = UuidUtils.toUuid("2902");
    private static final String TAG = "Peripheral";
    /**
     * Changes on the characteristic with this UUID reach dataListener.onCharacteristicWrite
     * whatever their length or header. Other characteristics go through the frame-header filter in
     * onCharacteristicChanged.
     */
    UUID notifyUuid = UUID.fromString("02f00000-0000-0000-0000-00000000dd97");
    
    /**
     * addCommand sets this true when a command is queued; enqueueWrite and writeCharacteristic set
     * it false when they write directly.
     */
    boolean pendingCommand = false;
    private BluetoothDevice device;
    private Context context;
    private BluetoothGatt gatt;
    BleConfig  config;
    /**
     * Main-looper handler that the callbacks post to. cleanUp nulls it, and each post from a
     * callback is guarded by a null check, so afterwards callbacks only update fields.
     */
    private WeakHandler handler;
    /**
     * What codes: callbacks and timers post these, and dispatchMessage handles them on the main
     * looper. Several steps call removeCallbacksAndMessages(null), which cancels every pending
     * code at once, not just the one being handled.
     */
    private static final int MSG_CONNECT_CHECK = 700;
    private static final int MSG_SERVICES_DISCOVERED = 701;
    private static final int MSG_CHARACTERISTIC_READ = 702;
    private static final int MSG_NOTIFY = 703;
    private static final int MSG_DESCRIPTOR_WRITTEN = 704;
    private static final int MSG_RELIABLE_WRITE_DONE = 705;
    private static final int MSG_RSSI = 706;
    private static final int MSG_MTU = 707;
    private static final int MSG_CONNECT_TIMEOUT = 708;
    private static final int MSG_DISCOVER_TIMEOUT = 709;
    private static final int MSG_ENABLE_NOTIFY = 710;
    private static final int MSG_NOTIFY_TIMEOUT = 711;
    private static final int MSG_RECONNECT = 712;
    private static final int MSG_RETRY_CONNECT  = 713;
    /**
     * Delay after connect() before MSG_RECONNECT checks whether the link came up. If it hasn't,
     * that step closes the client and reconnects 2500 ms later.
     */
    private static final int CONNECT_DELAY_MS = 8000;
    
    /**
     * Pending reads, writes, notification changes and RSSI reads, run strictly one after another.
     * cleanUp sets it to null, which turns addCommand and runNextCommand into no-ops.
     */
    private ConcurrentLinkedQueue<BleOperation> commandQueue = new ConcurrentLinkedQueue<>();

    /**
     * True while a queued GATT operation waits for its callback. A BluetoothGatt request made
     * while another is pending is rejected by the stack, so runNextCommand returns while this is
     * set.
     */
    private boolean commandBusy;
    OnConnectResultCallback connectListener;
    /**
     * Set in connect() and used only to log the seconds elapsed at each state change. Retries
     * don't reset it, so the logged time counts from the first attempt.
     */
    long connectStartTime = 0;
    private RssiListener rssiListener;
    private CharacteristicReadListener readListener;
    private MtuListener mtuListener;
    private OnCharacteristicChangedListener dataListener;
    /**
     * 连续连接失败次数
     */
    int failedAttempts = 0;
    private BluetoothGattCharacteristic lastCharacteristic;
    
    /**
     * Keeps the context, config and device, and builds the handler on the main looper so every
     * dispatched message runs on the main thread whatever thread created the object. No connection
     * is opened until connect().
     */
    public GattConnection(Context context, BleConfig config, BluetoothDevice device) {
       this.device = device;
       this.context = context;
       this.config = config;
       handler  = new WeakHandler(this, Looper.getMainLooper());
    }

    /**
     * Called by every completion callback and by each executor that fails to start its operation.
     * Clearing the busy flag before runNextCommand is what lets the queue advance. It is
     * synchronized with addCommand so a callback thread and a caller can't both start a command.
     */
    private synchronized void completeCommand() {
        commandBusy = false;
        runNextCommand();
    }
    /**
     * Used when a command finds its service or characteristic missing, or a GATT call is refused.
     * It cancels the retry timers through disconnect(), closes the client, then posts a
     * ReconnectTask. Because disconnect() zeroes retryCount and clears connectInProgress, a later
     * disconnect callback takes the reporting path rather than the retry path.
     */
    private void handleDisconnect() {
        disconnect();
        close();
        if (handler != null){
            handler.post(new ReconnectTask(this));
        }
       
    }

    /**
     * Ends the attempt: it clears the in-progress and connected flags, zeroes retryCount so a
     * following disconnect callback is reported rather than retried, and asks the stack to
     * disconnect. When BluetoothUtils.getConnectStatus gives 1 for the device, it closes and
     * returns false without posting anything. Otherwise it posts a DisconnectTask when a listener
     * is set and returns true.
     */
    private boolean finishDisconnect() {
        connectInProgress = false;
        retryCount = 0;
        connected = false;
        if (gatt != null){
            gatt.disconnect();
        }
         if (context != null && device != null) {
            int connectStatus = BluetoothUtils.getConnectStatus(context, device);
            if (connectStatus == 1) {
                close();
                return false;
            }
        }
        // Only posted with a listener set, so paths that null connectListener first end without
        // this task.
        if (connectListener != null && handler != null) {
            handler.post(new DisconnectTask(this));
        }
        return true;
    }

    /**
     * Takes one command off the queue and starts it, setting commandBusy first so nothing else
     * starts meanwhile. A write carries its write type as its operation type: it is matched
     * against the platform WRITE_TYPE constants, and that same value is passed on as the write
     * type. An empty queue just returns. An unknown type throws after the command has already been
     * removed from the queue.
     */
    private void runNextCommand() {
        if (commandBusy) {
            return;
        }
        if (commandQueue == null){
            return;
        }
        BleOperation nextCommand = commandQueue.poll();
        if (nextCommand != null) {
            if (nextCommand.getOperationType() == BleOperation.TYPE_READ) {
                commandBusy = true;
                readCharacteristicCommand(nextCommand.getServiceUuid(), nextCommand.getCharacteristicUuid());
            } else if (nextCommand.getOperationType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                commandBusy = true;
                writeCharacteristicCommand(nextCommand.getServiceUuid(), nextCommand.getCharacteristicUuid(), nextCommand.getValue(), nextCommand.getOperationType());
            } else if (nextCommand.getOperationType() == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
                commandBusy = true;
                writeCharacteristicCommand(nextCommand.getServiceUuid(), nextCommand.getCharacteristicUuid(), nextCommand.getValue(), nextCommand.getOperationType());
            } else if (nextCommand.getOperationType() == BleOperation.TYPE_ENABLE_NOTIFICATION) {
                commandBusy = true;
                enableNotification(nextCommand.getServiceUuid(), nextCommand.getCharacteristicUuid());
            } else if (nextCommand.getOperationType() == BleOperation.TYPE_DISABLE_NOTIFICATION) {
                commandBusy = true;
                disableNotification(nextCommand.getServiceUuid(), nextCommand.getCharacteristicUuid());
            } else if (nextCommand.getOperationType() == BleOperation.TYPE_READ_RSSI) {
                commandBusy = true;
                executeReadRssi();
            } else {
                throw new RuntimeException("Unexpected BLE Command type " + nextCommand.getOperationType());
            }
        }
    }

    /**
     * Starts an RSSI read whose result arrives in onReadRemoteRssi. If the stack refuses, the link
     * is torn down through handleDisconnect, and then completeCommand moves the queue on. With no
     * gatt, the busy flag is cleared but the next command isn't started.
     */
    private void executeReadRssi() {
        if (gatt == null) {
            logInfo("BluetoothGatt is null");
            commandBusy = false;
            return;
        }
        boolean success = gatt.readRemoteRssi();
        if (!success) {
            logInfo("Read RSSI failed");
            handleDisconnect();
        }
        if (!success) {
            completeCommand();
        }
    }

    /**
     * <p>Connect to this peripheral.</p>
     *
     * @return true if connection was initiated successfully
     */
    public boolean connect() {
        // Reset so that the first descriptor write of this attempt posts MSG_DESCRIPTOR_WRITTEN
        // again.
        descriptorNotified = false;
        retryCount = retryLimit;
        connectInProgress = true;
        connecting = true;
        connectStartTime = System.currentTimeMillis();
        // Counts this attempt as the first, and each MSG_RECONNECT adds one. At 2 or more, the
        // connect-timeout and disconnect-report paths set BleManager.scanBeforeConnect, so a
        // single retry is enough to reach it.
        failedAttempts = 1;
        // Before Android M, connectGatt has no transport argument. From M on, TRANSPORT_LE is
        // requested so a dual-mode device is reached over LE. autoConnect is false, so the stack
        // makes a direct attempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, this);
        } else {
            gatt = device.connectGatt(context, false, this,
                    BluetoothDevice.TRANSPORT_LE);
        }
        // Two timers back the attempt: MSG_CONNECT_TIMEOUT after config.getScanTimeout() gives up,
        // and MSG_RECONNECT after 8000 ms closes and retries if the link isn't up. A
        // STATE_CONNECTED callback removes both. With a null gatt, neither is armed and false is
        // returned.
        if (gatt != null){
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, config.getScanTimeout());
            handler.sendEmptyMessageDelayed(MSG_RECONNECT, CONNECT_DELAY_MS);
             return true;
        }
        return false;
    }

    /**
     * Releases what the instance holds: the gatt and context references, the command queue,
     * pending handler messages, the handler itself and all listeners. It doesn't call close(); the
     * connect-timeout path calls close() just before it. Afterwards the instance keeps no device,
     * context or handler to connect with again.
     */
    public void cleanUp() {
        this.connecting = false;
        if (gatt != null){
            gatt = null;
        }
        if (device != null){
            device = null;
            // The queue is cleared and nulled only while device is still set, so a second cleanUp
            // leaves it alone.
            commandQueue.clear();
            commandQueue = null;
        }
        if (this.context != null){
            this.context = null;
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        clearListeners();
    }

    /**
     * Cancels the retry and timeout timers first, so a disconnect the caller asked for isn't
     * turned into a reconnect. It then ends through finishDisconnect and returns that method's
     * result.
     */
    public boolean disconnect() {
        connectInProgress = false;
        retryCount = 0;
        if (handler != null){
            this.handler.removeMessages(MSG_RECONNECT);
            this.handler.removeMessages(MSG_RETRY_CONNECT);
            this.handler.removeMessages(MSG_CONNECT_TIMEOUT);
        }
        return finishDisconnect();
    }

    /**
     * <p>Gets the MAC address of this peripheral.</p>
     *
     * @return the MAC address of this peripheral
     */
    public String getAddress() {
        // Returns null once cleanUp has released the device.
        if (this.device == null){
            return null;
        }
        return this.device.getAddress();
    }

    /**
     * <p>Gets this peripheral's BluetoothGatt object.</p>
     *
     * @return this peripheral's BluetoothGatt
     */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * <p>Check if this peripheral is connected.</p>
     *
     * @return true if this peripheral is connected
     */
    public boolean isConnected() {
        return connected;
    }
    public boolean isConnectedFlag() {
        return connected;
    }

    /**
     * <p>Check if this peripheral is currently trying to connect.</p>
     *
     * @return true if this peripheral is connecting
     */
    public boolean isConnecting() {
        return connecting;
    }

    /** Connected, with the lock's notifications switched on: frames can be written. */
    public boolean isWritable() {
        // descriptorNotified turns true on the first descriptor write after each connection
        // change, whatever that write's status.
        return connected && descriptorNotified && gatt != null;
    }

    /** Drops what an earlier attempt left: queued commands and pending timers. */
    public void reset() {
        if (commandQueue != null) {
            commandQueue.clear();
        }
        // Cleared so that the next addCommand starts at once instead of waiting for a callback
        // from the dropped attempt.
        commandBusy = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void requestDisconnect() {
        disconnect();
    }

    /**
     * Nulls all five listeners. dispatchMessage checks each one for null, so messages still
     * pending afterwards reach no listener.
     */
    public void clearListeners() {
        if (rssiListener != null){
            rssiListener = null;
        }
        if (readListener != null){
            readListener = null;
        }
        if (mtuListener != null){
            mtuListener = null;
        }
        if (connectListener  != null){
            connectListener = null;
        }
        if (dataListener != null){
            dataListener = null;
        }
        
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
         // The value is read on the callback thread and handed to the main thread as the message
         // obj. arg1 tells dispatchMessage which listener method gets it: 2 for the notifyUuid
         // characteristic, 1 for framed data.
         final byte[] data = characteristic.getValue();
        if (characteristic.getUuid().equals(notifyUuid)){
            if (handler != null){
                Message message = new Message();
                message.arg1 = 2;
                message.obj = data;
                message.what = MSG_NOTIFY;
                handler.sendMessage(message);
            }
        }else if ( data != null && data.length > 10){
            if (((data[0] & 0xFF) == 0x55 && (data[1] & 0xff) == 0xAA) || (((data[0] & 0xff) == 0x5D) && (data[1] & 0xFF) == 0xDA)){
                if (handler != null){
                    Message message = new Message();
                    message.arg1 = 1;
                    message.obj = data;
                    message.what = MSG_NOTIFY;
                    handler.sendMessage(message);
                }
              
            }
        }
        
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Completes the queued read before posting, so the next command may already be running
        // when the listener sees this result. Status goes in arg1, and the characteristic's value
        // is taken on the main thread when the message is handled.
        completeCommand();
        if (handler != null){
            Message message = handler.obtainMessage(MSG_CHARACTERISTIC_READ);
            message.arg1 = status;
            message.obj = characteristic;
            handler.sendMessage(message);
        }
        
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Advances the queue. Direct writes end here too, so their completion also clears
        // commandBusy and starts the next queued command.
        completeCommand();
    }

    /**
     * Guards MSG_DESCRIPTOR_WRITTEN so that onConnected is reported once per connection; it is
     * cleared on every state change that isn't retried.
     */
    boolean connectNotified;
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Cleared on every state change so that, after a reconnect, the first descriptor write is
        // reported again.
        descriptorNotified = false;
        long spendTime = (System.currentTimeMillis() - connectStartTime) / 1000;
        Log.i("per", String.format("status=%d newState=%d reconnecting=%d after %d s", status, newState, reconnecting, spendTime));
        // The field follows whichever client produced this event.
        this.gatt = gatt;
        // A command in flight at a state change is treated as finished, so later commands don't
        // wait for a callback tied to the old link.
        commandBusy = false;
        // Retry path: a drop during an attempt that still has retries left. Example: after
        // connect(), retryCount is 2. The first drop leaves 1 and schedules MSG_RECONNECT in 1000
        // ms, which closes the client and reconnects 2500 ms later. A drop with retryCount 0, or
        // outside an attempt, falls through and is reported.
        if (newState == BluetoothProfile.STATE_DISCONNECTED
                && connectInProgress && retryCount > 0) {
            if(handler != null && handler.hasMessages(MSG_RECONNECT)){
                handler.removeMessages(MSG_RECONNECT);
                handler.removeMessages(MSG_RETRY_CONNECT);
            }
            connected = false;
            retryCount--;
            if (handler != null){
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, 1000);
            }
            Log.w("per", "" + status + " ,newState=" + newState);
            reconnecting = 1;
            // For status 133, the client is closed at once; MSG_RECONNECT still calls disconnect
            // and close on it before reconnecting.
            if (status == 133) {
                gatt.close();
            }
            return;
        }
        connectNotified = false;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            failedAttempts = 0;
            if (reconnecting == 1 ){
                Log.w("per", "自动连接成功  status=" + status + " ,newState=" + newState);
            }
            connected = true;
            connecting = false;
            if (handler != null){
                // Removing every message cancels the connect timeout and the 8000 ms reconnect
                // timer. discoverServices then runs 600 ms later from MSG_CONNECT_CHECK.
                handler.removeCallbacksAndMessages(null);
                Message message = handler.obtainMessage(MSG_CONNECT_CHECK);
                message.arg1 = status;
                message.arg2 = newState;
                handler.sendMessageDelayed(message, 600);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A drop that isn't retried closes the client. 100 ms later, MSG_CONNECT_CHECK reports
            // onDisconnected and cleans the instance up.
            connected = false;
            connecting = false;
            close();
            if (handler != null){
                handler.removeCallbacksAndMessages(null);
                Message message = handler.obtainMessage(MSG_CONNECT_CHECK);
                message.arg1 = status;
                message.arg2 = newState;
                handler.sendMessageDelayed(message, 100);
            }
         
        }
        reconnecting = 0;
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        completeCommand();
    }

    boolean descriptorNotified;

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        logError("onDescriptorWrite" + Arrays.toString(descriptor.getValue()));
        // Completes the queued notification change. Only the first descriptor write since the last
        // state change posts MSG_DESCRIPTOR_WRITTEN; later writes from the same notify pass just
        // advance the queue. The status is carried, but dispatchMessage doesn't test it.
        completeCommand();
        if (handler != null && !descriptorNotified){
            descriptorNotified = true;
            Message message = handler.obtainMessage(MSG_DESCRIPTOR_WRITTEN);
            message.obj = descriptor;
            message.arg1 = status;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        logError("onMtuChanged ,status=" + status + "" + mtu);
        // The new MTU travels in arg2. Status travels in arg1 but isn't passed to the listener,
        // and mtuListener stays set for later changes.
        if (handler != null){
            Message message = handler.obtainMessage(MSG_MTU);
            message.arg1 = status;
            message.arg2 = mtu;
            handler.sendMessage(message);
        }
        
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // Completes the queued RSSI read. The value goes in arg2 to a listener that
        // dispatchMessage clears after one call.
        completeCommand();
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_RSSI);
            message.arg1 = status;
            message.arg2 = rssi;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        logError("onReliableWriteCompleted ,status=" + status);
        // Advances the queue before posting the status in arg1.
        completeCommand();
        if (handler != null){
            Message message = handler.obtainMessage(MSG_RELIABLE_WRITE_DONE);
            message.arg1 = status;
            handler.sendMessage(message);
        }
        
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
        super.onServicesDiscovered(gatt, status);
        this.gatt = gatt;
        if(status == BluetoothGatt.GATT_SUCCESS) {
            logInfo("发现蓝牙服务成功 " + status);
        } else {
            logInfo("发现蓝牙服务失败 " + status);
        }
        // The status is forwarded after 100 ms. MSG_SERVICES_DISCOVERED then cancels the discovery
        // timeout along with every other pending message.
        if (handler != null){
            Message message = handler.obtainMessage(MSG_SERVICES_DISCOVERED);
            message.arg1 = status;
            handler.sendMessageDelayed(message, 100);
        }
       
    }

    /**
     * Turns off local notification delivery, then writes DISABLE_NOTIFICATION_VALUE to the
     * configuration descriptor. Only a started descriptor write leaves the command busy. A refused
     * setCharacteristicNotification, a missing descriptor or a refused write falls through to
     * completeCommand. A missing service or characteristic also tears the link down.
     */
    private void disableNotification(UUID serviceUUID, UUID characteristicUUID) {
        if (gatt == null) {
            logInfo("BluetoothGatt is null");
            commandBusy = false;
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            logInfo("service is null " + serviceUUID);
            commandBusy = false;
            handleDisconnect();
            return;
        }
       
        BluetoothGattCharacteristic characteristic = findCharacteristic(service, characteristicUUID);
        if (characteristic != null) {
            if (gatt.setCharacteristicNotification(characteristic, false)) {
                BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (clientConfig != null) {
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    // a write under way completes the command in onDescriptorWrite
                    if (gatt.writeDescriptor(clientConfig)) {
                        return;
                    }
                }
            } else {
                logInfo("Failed to stop notification for " + characteristicUUID);
            }
        } else {
            handleDisconnect();
            logInfo("Characteristic " + characteristicUUID + " not found");
        }
        completeCommand();
    }
    
    /**
     * Acts only on a characteristic with the notify property. It registers local delivery, then
     * writes the enable value to each descriptor carrying the configuration UUID. success turns
     * true if any write starts, and the command then completes in onDescriptorWrite; otherwise
     * completeCommand runs here. A characteristic without notify is skipped without teardown,
     * while a missing characteristic or a refused registration calls handleDisconnect.
     */
    private void enableNotification(UUID serviceUUID, UUID characteristicUUID) {
        boolean success = false;
        if (gatt == null) {
            commandBusy = false;
            logInfo("BluetoothGatt is null");
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            logInfo("service is null " + serviceUUID);
            commandBusy = false;
            handleDisconnect();
            return;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(service, characteristicUUID);
        if (characteristic != null) {
            int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                if (gatt.setCharacteristicNotification(characteristic, true)) {
                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                    if (descriptors != null && !descriptors.isEmpty()){
                        for (BluetoothGattDescriptor descriptor : descriptors){
                            if (descriptor != null && CLIENT_CONFIG_UUID.equals(descriptor.getUuid())){
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                }
                                boolean isSetSuccess = gatt.writeDescriptor(descriptor);
                                if (isSetSuccess) {
                                    success = true;
                                    logError("开启服务成功：" + characteristicUUID + " , " + descriptor.getUuid());
                                } else {
                                    logInfo("Failed to set client characteristic notification for " + characteristicUUID + " , " + descriptor.getUuid());
                                }
                            }
                        }
                    }
                    
                } else {
                    handleDisconnect();
                    logInfo("Failed to register notification for " + characteristicUUID);
                }
            }
        } else {
            logInfo("Characteristic " + characteristicUUID + " not found");
            handleDisconnect();
        }
        if (!success) {
            completeCommand();
        }

    }

    /**
     * Returns true without a request when the priority equals the last accepted one, even when
     * disconnected. Otherwise it needs a connection and API 21, and caches the priority only if
     * the stack accepts it. Example: two calls with the same priority send one request; a refused
     * request leaves the cache unchanged, so the next call asks again.
     */
    public boolean setConnectionPriority(int priority) {
         if (connectionPriority == priority){
             return true;
         }
         if (!this.isConnected()){
            return false;
         }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean requestSuccess = gatt.requestConnectionPriority(priority);
            logDebug(String.format("requestConnection = %s ,connectionPriority = %d ", String.valueOf(requestSuccess), priority));
            if (requestSuccess){
                connectionPriority = priority;
            }
            return requestSuccess;
             
        }
        return false;
    }

    /**
     * Looks the characteristic up by UUID alone and starts the read, which completes in
     * onCharacteristicRead. A missing characteristic tears the link down and, with success still
     * false, also calls completeCommand to move the queue on. A refused read only completes the
     * command.
     */
    private void readCharacteristicCommand(UUID serviceUUID, UUID characteristicUUID) {
        boolean success = false;
        if (gatt == null) {
            logInfo("BluetoothGatt is null");
            commandBusy = false;
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            logInfo("service is null " + serviceUUID);
            commandBusy = false;
            handleDisconnect();
            return;
        }
        BluetoothGattCharacteristic characteristic = lookupCharacteristic(service, characteristicUUID);
        if (characteristic == null) {
            logInfo("Characteristic " + characteristicUUID + " not found.");
            commandBusy = false;
            handleDisconnect();
        } else {
            success = gatt.readCharacteristic(characteristic);
            if (!success) {
                logInfo("Read failed");
            }
        }
        if (!success) {
            completeCommand();
        }
    }



    /**
     * Clears the internal cache and forces a refresh of the services from the
     * remote device.
     * 实际是清缓存
     */
    public boolean refreshGatt(BluetoothGatt gatt) {
        // BluetoothGatt.refresh is a hidden platform method, so it is looked up and invoked by
        // reflection. A null gatt, a missing method or any failure while invoking it gives false.
        try {
            if (gatt != null) {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Refreshes and closes the GATT connection.
     */
    public void close() {
        // The gatt field keeps the closed client, so later gatt != null checks still pass.
        // connected is cleared only when there was a client to close.
        this.connecting = false;
        if (this.gatt != null) {
            logInfo("close");
            refreshGatt(gatt);
            gatt.close();
            this.connected = false;
        }
    }
    /**
     * Requests the given MTU.
     *
     * @param mtu the mtu value
     */
    public boolean requestMtu(int mtu) {
        // Needs a connection and API 21. The stack's answer arrives in onMtuChanged and is
        // forwarded to mtuListener; false means the request wasn't started.
        if (!isConnected()){
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return gatt.requestMtu(mtu);
        }
        return false;
    }

    /**
     * Queued write. It picks a characteristic matching the UUID and the write type, sets the value
     * and type, and starts the write, which completes in onCharacteristicWrite. A missing
     * characteristic tears the link down and then completes the command; a refused write only
     * completes it.
     */
    private void writeCharacteristicCommand(UUID serviceUUID, UUID characteristicUUID, byte[] value, int writeType) {
        boolean success = false;
        if (gatt == null) {
            logInfo("BluetoothGatt is null");
            commandBusy = false;
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            logInfo(" service is null " + serviceUUID);
            commandBusy = false;
            handleDisconnect();
            return;
        }
        logError("service " + service.getUuid());
        BluetoothGattCharacteristic characteristic = findCharacteristicByType(service, characteristicUUID, writeType);
        if (characteristic == null) {
            logError("Characteristic " + characteristicUUID + " not found.");
            commandBusy = false;
            handleDisconnect();
        } else {
            logError("Characteristic " + characteristic.getUuid());
            characteristic.setValue(value);
            characteristic.setWriteType(writeType);
            success = gatt.writeCharacteristic(characteristic);
            if (!success) {
                logError("Write failed");
            }
        }
        logError("写入是否成功 " + success);
        if (!success) {
            completeCommand();
        }
    }

    /**
     * Plain UUID lookup. Unlike findCharacteristic, it doesn't prefer any one characteristic by
     * property when several share a UUID.
     */
    private BluetoothGattCharacteristic lookupCharacteristic(BluetoothGattService service, UUID characteristicUUID) {
        return service.getCharacteristic(characteristicUUID);

    }

    public void setConnectResultCallback(OnConnectResultCallback connectCallback) {
        this.connectListener = connectCallback;
    }


    /**
     * Writes at once through writeCharacteristicDirect without going through the command queue, so
     * it can run while a queued command is in flight. Its completion still reaches completeCommand
     * through onCharacteristicWrite.
     */
    public void enqueueWrite(final UUID serviceUuid, final UUID characteristicUuid, final byte[] data, int writeType) {
        pendingCommand = false;
        writeCharacteristicDirect(serviceUuid, characteristicUuid, data, writeType);
       
    }

    public void setNotifyListener(OnCharacteristicChangedListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Writes to a service and characteristic the caller already holds, outside the queue. A
     * missing service or a refused write tears the link down, while a null characteristic only
     * clears the busy flag. Nothing is returned; completion comes through onCharacteristicWrite.
     */
    private void writeCharacteristicChecked(BluetoothGattService service, BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        boolean success = false;
        if (gatt == null) {
            logInfo("BluetoothGatt is null");
            commandBusy = false;
            return;
        }
        if (service == null) {
            logError("service not found.");
            commandBusy = false;
            handleDisconnect();
            return;
        }

        if (characteristic == null) {
            logError("Characteristic not found.");
            commandBusy = false;
        } else {
            characteristic.setValue(value);
            characteristic.setWriteType(writeType);
            success = gatt.writeCharacteristic(characteristic);
            if (!success) {
                logError("Write failed");
                commandBusy = false;
                handleDisconnect();
            }
        }
        logError("UnCommand写入是否成功 " + success);
    }

    public void setRssiListener(RssiListener rssiListener) {
        this.rssiListener = rssiListener;
    }

    /**
     * Unqueued write by UUIDs, using the service's plain lookup of the characteristic. A missing
     * service or characteristic tears the link down, while a refused write only clears
     * commandBusy.
     */
    private void writeCharacteristicDirect(UUID serviceUUID, UUID characteristicUUID, byte[] value, int writeType) {
        boolean success = false;
        if (gatt == null) {
            logInfo("BluetoothGatt is null");
            commandBusy = false;
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            logError("serviceUUID " + serviceUUID + " not found.");
            commandBusy = false;
            handleDisconnect();
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            logError("Characteristic " + characteristicUUID + " not found.");
            commandBusy = false;
            handleDisconnect();
        } else {
            characteristic.setValue(value);
            characteristic.setWriteType(writeType);
            success = gatt.writeCharacteristic(characteristic);
            if (!success) {
                logError("Write failed");
                commandBusy = false;
            }
        }
        logError("UnCommand写入是否成功 " + success);

    }

    public void setReadListener(CharacteristicReadListener readListener) {
        this.readListener = readListener;
    }

    public void setMtuListener(MtuListener mtuListener) {
        this.mtuListener = mtuListener;
    }

    /**
     * Runs on the main looper and turns the what codes posted by callbacks and timers into state
     * steps and listener calls. The connect sequence is paced by delays: the 600 ms connect check,
     * the discovery timeout, the 300 ms notify pass and the notify timeout.
     */
    private void dispatchMessage(Message msg) {
        boolean success;
        switch (msg.what) {
            // arg2 carries the state from onConnectionStateChange. When connected and
            // config.isAutoReconnect() holds, discovery starts and MSG_DISCOVER_TIMEOUT is armed
            // for config.getConnectTimeout(); without that flag, nothing more happens for a
            // connected state.
            case MSG_CONNECT_CHECK:
                int newState = msg.arg2;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if(config.isAutoReconnect()){
                        success = gatt.discoverServices();
                        Log.i("per", "discoverServices =  " + success);
                        if (success) {
                            handler.sendEmptyMessageDelayed(MSG_DISCOVER_TIMEOUT,
                                    config.getConnectTimeout());
                        } else {
                            // A refused discoverServices is retried every 500 ms while retryCount
                            // lasts. For example, with retryCount 2 that gives two more tries,
                            // each lowering it, before finishDisconnect ends the attempt.
                            if (newState ==  BluetoothProfile.STATE_CONNECTED
                                    && connectInProgress && retryCount > 0) {
                                connected = false;
                                retryCount--;
                                Log.w("per", "");
                                reconnecting = 1;
                                Message message = new Message();
                                message.what = MSG_CONNECT_CHECK;
                                message.arg1 = msg.arg1;
                                message.arg2 = msg.arg2;
                                handler.sendMessageDelayed(message, 500);
                                return;
                            }
                            finishDisconnect();
                        }
                    }
                } else {
                    // Disconnected: after two or more failed attempts, the next connect is told to
                    // scan first. The listener gets onDisconnected with code 11000 once, because
                    // it is then nulled, and cleanUp releases the instance.
                    if (failedAttempts >= 2){
                        logDebug("连续两次没有连接上设备，下次连接扫描下再连。。。。。。。。。。。");
                        BleManager.scanBeforeConnect = true;
                    }
                    if (connectListener != null) {
                        connectListener.onDisconnected(getAddress(), 11000);
                        connectListener = null;
                    }
                    cleanUp();
                }
                break;
            case MSG_SERVICES_DISCOVERED: {
                int status = msg.arg1;
                // Removing all messages cancels MSG_DISCOVER_TIMEOUT. With config.isConnected(), a
                // successful discovery schedules the notify pass in 300 ms; with only
                // config.isAutoReconnect(), it reports onConnected at once. A failure ends the
                // link through finishDisconnect in either branch, and zeroing retryCount stops
                // later drops from being retried.
                handler.removeCallbacksAndMessages(null);
                if (config.isConnected()){
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        this.retryCount = 0;
                        handler.sendEmptyMessageDelayed(MSG_ENABLE_NOTIFY, 300);
                    }else{
                        finishDisconnect();
                    }
                }else if (config.isAutoReconnect()){
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        this.retryCount = 0;
                        if (connectListener != null) {
                            connectListener.onConnected(getAddress());
                        }
                        
                    }else{
                        finishDisconnect();
                    }
                }
              
            }
            break;
            // Acts only if the link never came up. The listener is nulled before finishDisconnect,
            // so the caller hears onConnectTimeout and no DisconnectTask is posted; close and
            // cleanUp then release the client and the instance.
            case MSG_CONNECT_TIMEOUT:
                this.connecting = false;
                if (!isConnected()) {
                    if (failedAttempts >= 2){
                        logDebug("连续两次没有连接上设备，下次连接扫描下再连。。。。。。。。。。。");
                        BleManager.scanBeforeConnect = true;
                    }
                    if (connectListener != null) {
                        connectListener.onConnectTimeout(getAddress());
                        connectListener = null;
                    }
                    handler.removeCallbacksAndMessages(null);
                    finishDisconnect();
                    close();
                    cleanUp();
                }
                break;
            // Reached only if onServicesDiscovered didn't arrive within
            // config.getConnectTimeout(), since handling that result clears this timer.
            case MSG_DISCOVER_TIMEOUT:
                if (config.isAutoReconnect() || config.isConnected()){
                    finishDisconnect();
                }
                break;
            case MSG_ENABLE_NOTIFY:
                // Queues an enable for every characteristic with the notify property in every
                // discovered service, and the queue runs them one by one. If any were queued,
                // MSG_NOTIFY_TIMEOUT waits config.getDiscoverTimeout() for the first descriptor
                // write; with none, onConnected is reported at once. Example: two notify
                // characteristics give two queued enables and one timeout, which the first
                // descriptor write cancels.
                if (config.isConnected()){
                    boolean hasNotify = false;
                    List<BluetoothGattService> services =  gatt.getServices();
                    if (services != null && !services.isEmpty()){
                        for (BluetoothGattService service : services) {
                            if (service == null){
                                continue;
                            }
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            if (characteristics == null || characteristics.isEmpty()){
                                continue;
                            }
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                if (characteristic == null){
                                    continue;
                                }
                                int properties = characteristic.getProperties();
                                if( (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                                    hasNotify = true;
                                    logInfo("characteristic的属性为 :" + "具备通知属性; " + " UUID为:" +characteristic.getUuid());
                                    queueEnableNotification(service.getUuid(), characteristic.getUuid());

                                }}}
                    }

                    if (hasNotify){
                        handler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, config.getDiscoverTimeout());
                    }else{
                        if (connectListener != null) {
                            connectListener.onConnected(getAddress());
                        }
                    }
                }
                break;
            case MSG_NOTIFY_TIMEOUT:
                // Fires only when no descriptor write arrived in time, because
                // MSG_DESCRIPTOR_WRITTEN removes it; the removal here also drops any other pending
                // timers.
                handler.removeCallbacksAndMessages(null);
                if (config.isConnected()) {
                    logInfo("开启通知服务超时.... " + config.getDiscoverTimeout());
                    finishDisconnect();
                }
                break;
            case MSG_RECONNECT:
                // Retry step for an attempt that hasn't connected. It counts the failure,
                // disconnects and closes the current client, then schedules MSG_RETRY_CONNECT in
                // 2500 ms. With retryCount 0 or a live connection, it does nothing.
                if (gatt != null && !connected && retryCount != 0){
                    Log.i("per", String.format("第一次连接失败，等待2秒后继续连接"));
                    failedAttempts++;
                    gatt.disconnect();
                    gatt.close();
                    if (handler != null){
                        handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, 2500);
                    }
                }
                break;
            case MSG_RETRY_CONNECT:{ 
                    Log.i("per", String.format("第一次连接失败后，再次连接 isConnect = %s"
                            , String.valueOf(connected)));
                    // Opens a new client for the same device and replaces gatt with it. The
                    // MSG_CONNECT_TIMEOUT armed by connect() is still pending and bounds this
                    // attempt as well.
                    if (gatt != null && context !=null
                            && !connected){
                        gatt = device.connectGatt(context, false, this);
                    }}
                break;
            case MSG_CHARACTERISTIC_READ:
                // The read listener is cleared after one result, so each read needs
                // setReadListener again.
                if(readListener != null){
                    readListener.onCharacteristicRead(device.getAddress(), msg.arg1, ((BluetoothGattCharacteristic) msg.obj).getValue());
                    readListener = null;
                }
               
                break;
            case MSG_NOTIFY: 
                if (dataListener != null){
                    // arg1 2 marks data from the notifyUuid characteristic and goes to
                    // onCharacteristicWrite; framed data with arg1 1 goes to
                    // onCharacteristicChanged.
                    if (msg.arg1 == 2){
                        dataListener.onCharacteristicWrite(device.getAddress(), (byte[]) msg.obj);
                    }else{
                        dataListener.onCharacteristicChanged(device.getAddress(), (byte[]) msg.obj);
                    }
                }
                break;
            case MSG_RSSI:
                // Cleared after one value, like the read listener; arg2 holds the RSSI.
                if(rssiListener != null){
                    rssiListener.onRssiRead(device.getAddress(), msg.arg2);
                    rssiListener = null;
                }
                break;
            case MSG_DESCRIPTOR_WRITTEN:
                // Removing all messages cancels MSG_NOTIFY_TIMEOUT. onConnected is reported once
                // per connection, guarded by connectNotified, and only when config.isConnected()
                // holds.
                handler.removeCallbacksAndMessages(null);
                if (config.isConnected() && connectListener != null && !connectNotified){
                    connectListener.onConnected(getAddress());
                    connectNotified = true;
                }
                break;
            case MSG_MTU:
                // Unlike the read and RSSI listeners, the MTU listener stays set after each call.
                if(mtuListener != null){
                    mtuListener.onMtuChanged(device.getAddress(), msg.arg2);
                }

                break;
        }
    }

    public void queueDisableNotification(UUID serviceUUID, UUID characteristicUUID) {
        addCommand(new BleOperation(serviceUUID, characteristicUUID, BleOperation.TYPE_DISABLE_NOTIFICATION));
    }

    /**
     * The notify pass in dispatchMessage calls this for each notify characteristic; the enable
     * runs when the queue reaches it.
     */
    public void queueEnableNotification(UUID serviceUUID, UUID characteristicUUID) {
        addCommand(new BleOperation(serviceUUID, characteristicUUID, BleOperation.TYPE_ENABLE_NOTIFICATION));
    }


    /**
     * Among characteristics sharing the UUID, it prefers one with notify, then one with indicate,
     * then falls back to the service's plain UUID lookup. Example: if the UUID appears twice, once
     * read-only and once with notify, the notify one is returned whatever the order.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService service, UUID characteristicUUID) {
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        BluetoothGattCharacteristic characteristic = null;
        if (characteristics != null && !characteristics.isEmpty()){
            for (BluetoothGattCharacteristic c : characteristics){
                if (((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) && characteristicUUID.equals(c.getUuid())){
                    characteristic = c;
                    break;
                }
            }
            if (characteristic != null){
                return characteristic;
            }
            for (BluetoothGattCharacteristic c : characteristics){
                if (((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) && characteristicUUID.equals(c.getUuid())){
                    characteristic = c;
                    break;
                }
            }
        }
        return characteristic == null ? service.getCharacteristic(characteristicUUID) : characteristic;
    }

	/**
	 * Public entry for writing to a characteristic object the caller already has; the write runs
	 * immediately, outside the queue.
	 */
	public void writeCharacteristic(final BluetoothGattService service, final BluetoothGattCharacteristic characteristic, final byte[] data, int writeType) {
        pendingCommand = false;
        writeCharacteristicChecked(service, characteristic, data, writeType);

	}

    /**
     * Picks a characteristic with the UUID that supports the requested write:
     * PROPERTY_WRITE_NO_RESPONSE for no-response writes, PROPERTY_WRITE for any other type. With
     * no match, it falls back to the plain UUID lookup, whose result may lack that property.
     */
    private BluetoothGattCharacteristic findCharacteristicByType(BluetoothGattService service, UUID characteristicUUID, int writeType) {
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        BluetoothGattCharacteristic characteristic = null;
        if (characteristics != null && !characteristics.isEmpty()){
            for (BluetoothGattCharacteristic c : characteristics){
                if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE){
                    if (((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) && characteristicUUID.equals(c.getUuid())){
                        characteristic = c;
                        break;
                    }
                }else{
                    if (((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) && characteristicUUID.equals(c.getUuid())){
                        characteristic = c;
                        break;
                    }
                }
              
            }
        }
        return characteristic == null ? service.getCharacteristic(characteristicUUID) : characteristic;
    }

    /**
	 * Queues a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously.
	 * 
	 * @param serviceUUID The serviceUUID is the unique ID of the parent service.
	 * @param characteristicUUID The characteristicUUID is the unique ID of
	 *            characteristic to read.
	 */
	public void queueRead(UUID serviceUUID, UUID characteristicUUID) {
		addCommand(new BleOperation(serviceUUID, characteristicUUID, BleOperation.TYPE_READ));
	}

	/**
	 * Queues a write. runNextCommand handles WRITE_TYPE_NO_RESPONSE and WRITE_TYPE_DEFAULT; any
	 * other value is matched against the BleOperation type codes and throws if none fits. The
	 * bytes are set on the characteristic only when the command runs.
	 */
	public void write(UUID serviceUUID, UUID characteristicUUID, byte[] value, int writeType) {
		addCommand(new BleOperation(serviceUUID, characteristicUUID, value, writeType));
	}

	/**
	 * Adds the command and starts it straight away if nothing is in flight; otherwise it waits for
	 * completeCommand.
	 */
	private synchronized void addCommand(BleOperation command) {
        // a released connection has no queue
        if (commandQueue == null) {
            return;
        }
        this.pendingCommand = true;
		commandQueue.add(command);
		if (!commandBusy) {
			runNextCommand();
		}
	}


    /**
     * Joins service UUID, characteristic UUID and instance id with '|', so two characteristics
     * with the same UUID in one service still get different keys through their instance ids.
     */
    private String getCharacteristicKey(BluetoothGattCharacteristic characteristic) {
        return buildCharacteristicKey(characteristic.getService().getUuid(), characteristic);
    }
    
    private String buildCharacteristicKey(UUID serviceUuid, BluetoothGattCharacteristic characteristic) {
        return serviceUuid + "|" + characteristic.getUuid() + "|" + characteristic.getInstanceId();
    }

    /**
     * Reads byte 9 of a frame as an unsigned status and logs it in hex with a fixed text for that
     * code. Codes outside the listed cases log nothing. The frame must hold at least 10 bytes.
     */
    private void handleFingerprintStatus(byte[] bytes) {
        int status = bytes[9] & 0xff;
        switch (status) {
            case 0x00:
                logDebug(String.format("status=0x%02X", status) + " ,指令执行完毕或 OK");
                break;
            case 0x01:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x02:
                logDebug(String.format("status=0x%02X", status) + " ,传感器上没有手指");
                break;
            case 0x03:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x04:
                logDebug(String.format("status=0x%02X", status) + " ,指纹图像太干、太淡而生不成特征");
                break;
            case 0x05:
                logDebug(String.format("status=0x%02X", status) + " ,指纹图像太湿、太糊而生不成特征");
                break;
            case 0x06:
                logDebug(String.format("status=0x%02X", status) + " ,指纹图像太乱而生不成特征");
                break;
            case 0x07:
                logDebug(String.format("status=0x%02X", status) + " ,指纹图像正常，但特征点太少(或面积太小)而生不成特征");
                break;
            case 0x08:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x09:
                logDebug(String.format("status=0x%02X", status) + " ,没搜索到指纹");
                break;
            case 0x0a:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x0b:
                logDebug(String.format("status=0x%02X", status) + " ,访问指纹库时地址序号超出指纹库范围");
                break;
            case 0x0c:
                logDebug(String.format("status=0x%02X", status) + " ,从指纹库读模板出错或无效");
                break;
            case 0x0d:
                logDebug(String.format("status=0x%02X", status) + " ,上传特征失败");
                break;
            case 0x0e:
                logDebug(String.format("status=0x%02X", status) + " ,模块不能接收后续数据包");
                break;
            case 0x0f:
                logDebug(String.format("status=0x%02X", status) + " ,上传图像失败");
                break;
            case 0x10:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x11:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x12:
                logDebug(String.format("status=0x%02X", status) + " ,不能进入低功耗状态");
                break;
            case 0x13:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x14:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x15:
                logDebug(String.format("status=0x%02X", status) + " ,缓冲区内没有有效原始图而生不成图像");
                break;
            case 0x16:
                logDebug(String.format("status=0x%02X", status) + " ,在线升级失败");
                break;
            case 0x17:
                logDebug(String.format("status=0x%02X", status) + " ,残留指纹或两次采集之间手指没有移动过");
                break;
            case 0x18:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x19:
                logDebug(String.format("status=0x%02X", status) + " ,随机数生成失败");
                break;
            case 0x1a:
                logDebug(String.format("status=0x%02X", status) + " ,无效寄存器号");
                break;
            case 0x1b:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0x1c:
                logDebug(String.format("status=0x%02X", status) + " ,记事本页码指定错误");
                break;
            case 0x1d:
                logDebug(String.format("status=0x%02X", status) + " ,端口操作失败");
                break;
            case 0x1e:
                logDebug(String.format("status=0x%02X", status) + " ,自动注册(enroll)失败");
                break;
            case 0x1f:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0xf0:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0xf1:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0xf2:
                logDebug(String.format("status=0x%02X", status) + " ,烧写内部 FLASH 时，校验和错误");
                break;
            case 0xf3:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
            case 0xf4:
                logDebug(String.format("status=0x%02X", status) + " ,烧写内部 FLASH 时，包长度错误");
                break;
            case 0xf5:
                logDebug(String.format("status=0x%02X", status) + " ,烧写内部 FLASH 时，代码长度太长");
                break;
            case 0xf6:
                logDebug(String.format("status=0x%02X", status) + "");
                break;
        }
    }

    /**
     * Only debug output reaches Logcat, under this tag. logInfo, logWarning and logError have
     * empty bodies, so their messages are discarded.
     */
    private void logDebug(String debug) {
        Log.d("Finger ", debug);
    }

    private void logInfo(String info) {
    }

    private void logWarning(String warning) {
    }

    private void logError(String error) {
    }

    /**
     * Holds its owner only through a WeakReference, so pending delayed messages don't keep the
     * connection reachable; once the owner is collected, messages are dropped. The owner must be a
     * GattConnection, because handleMessage casts it to one.
     */
    public static class WeakHandler extends Handler {
        private WeakReference<Object> ownerRef;

        public WeakHandler(Object owner, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GattConnection owner = (GattConnection) ownerRef.get();
            if (owner != null) {
                owner.dispatchMessage(msg);

            }
        }
    }
}
