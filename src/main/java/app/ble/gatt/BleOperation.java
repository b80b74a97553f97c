package app.ble.gatt;

import java.util.UUID;

/**
 * Describes one GATT operation on a service and characteristic; the error codes are shared with
 * the scan failure codes in BleManager.
 */
public class BleOperation {
    public static int ERROR_BLUETOOTH_OFF = 10000;
    public static int ERROR_DEVICE_BUSY = 10001;
    public static int ERROR_BLE_UNSUPPORTED = 10002;
    public static int ERROR_TIMEOUT = 10003;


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
