/*
 * An IntentFilter preset with five broadcast actions: data notify, data write, services
 * discovered, connected and disconnected, so one receiver registered with it hears all of them.
 */
package com.evnofen.nota.common;

import android.content.IntentFilter;

public class OADIntentFilter extends IntentFilter {
    public OADIntentFilter() {
        addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
        addAction("ti.android.ble.common.ACTION_DATA_WRITE");
        addAction("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
        addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
        addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");
    }
}
