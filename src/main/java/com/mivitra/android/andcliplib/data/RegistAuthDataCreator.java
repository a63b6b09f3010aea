/*
 * Rebuilds RegistAuthDataParcelable objects from a Parcel for that class's CREATOR field. newArray
 * returns an array of the requested size with every slot null.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

final class RegistAuthDataCreator implements Parcelable.Creator<RegistAuthDataParcelable>{
    @Override
    public RegistAuthDataParcelable createFromParcel(Parcel source) {
        return new RegistAuthDataParcelable(source);
    }

    @Override
    public RegistAuthDataParcelable[] newArray(int size) {
        return new RegistAuthDataParcelable[size];
    }
}
