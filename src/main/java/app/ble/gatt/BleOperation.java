package app.ble.gatt;

import java.util.UUID;

/**
 * Describes one GATT operation on a service and characteristic. Its type is a write type of
 * BluetoothGattCharacteristic for a write, or one of the types below.
 */
public class BleOperation {
    public static int TYPE_READ = 10000;
    public static int TYPE_ENABLE_NOTIFICATION = 10001;
    public static int TYPE_DISABLE_NOTIFICATION = 10002;
    public static int TYPE_READ_RSSI = 10003;


    private UUID sUuid;
    private UUID cUuid;
    private byte[] value;
    private int operationType;
    public int writeType;

    /**
     * No value is set, so getValue returns null.
     */
    public BleOperation(UUID sUuid, UUID cUuid, int operationType) {
        this.sUuid = sUuid;
        this.cUuid = cUuid;
        this.operationType = operationType;
    }

    public UUID getCharacteristicUuid() {
        return cUuid;
    }

    public byte[] getValue() {
        return value;
    }

    public UUID getServiceUuid() {
        return sUuid;
    }

    public int getOperationType() {
        return operationType;
    }

    public BleOperation(UUID sUuid, UUID cUuid, byte[] value, int operationType) {
        this.sUuid = sUuid;
        this.cUuid = cUuid;
        this.value = value;
        this.operationType = operationType;
    }
}
