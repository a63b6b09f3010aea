/*
 * Supplies RegistDataforCreateParcelable's CREATOR. createFromParcel hands the parcel to the
 * package-private constructor, and newArray returns an array of the given size with every slot
 * null.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

final class RegistDataforCreateCreator implements Parcelable.Creator<RegistDataforCreateParcelable> {
    @Override
    public RegistDataforCreateParcelable createFromParcel(Parcel source) {
        return new RegistDataforCreateParcelable(source);
    }

    @Override
    public RegistDataforCreateParcelable[] newArray(int size) {
        return new RegistDataforCreateParcelable[size];
    }
}
