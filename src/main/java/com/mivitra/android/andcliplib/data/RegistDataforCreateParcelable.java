/*
 * Passes a value and tag pair through a Parcel, written as value then tag and read back in that
 * order by the Parcel constructor. Either string may be null, since Parcel string writes accept
 * null and the constructor does no checks.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistDataforCreateParcelable implements Parcelable {
    private String value;
    private String tag;

    /**
     * The order must match writeToParcel; swapping these two reads would silently swap value and
     * tag.
     */
    RegistDataforCreateParcelable(Parcel in) {
        value = in.readString();
        tag = in.readString();
    }

    public RegistDataforCreateParcelable(String value, String tag) {
        this.value = value;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(tag);
    }

    public static final Parcelable.Creator<RegistDataforCreateParcelable> CREATOR = new RegistDataforCreateCreator();
}
