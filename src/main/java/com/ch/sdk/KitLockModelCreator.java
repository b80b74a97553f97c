/*
 * Parcelable creator that rebuilds a KitLockModel through its Parcel constructor and allocates
 * empty arrays of the requested size.
 */
package com.ch.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class KitLockModelCreator implements Parcelable.Creator<KitLockModel> {
    @Override
    public KitLockModel createFromParcel(Parcel parcel) {
        return new KitLockModel(parcel);
    }

    @Override
    public KitLockModel[] newArray(int size) {
        return new KitLockModel[size];
    }
}
