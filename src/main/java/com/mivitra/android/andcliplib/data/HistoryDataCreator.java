/*
 * Rebuilds HistoryDataParcelable objects from a Parcel and allocates typed arrays of them, as the
 * Parcelable.Creator contract requires.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryDataCreator implements Parcelable.Creator<HistoryDataParcelable> {
    @Override
    public HistoryDataParcelable createFromParcel(Parcel source) {
        return new HistoryDataParcelable(source);
    }

    @Override
    public HistoryDataParcelable[] newArray(int size) {
        return new HistoryDataParcelable[size];
    }
}
