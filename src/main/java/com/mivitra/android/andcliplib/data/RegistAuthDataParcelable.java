/*
 * Carries an id and a token across a Parcel. writeToParcel writes the id and then the token, and
 * the package-private Parcel constructor reads them back in that same order. The class has no
 * setters, so both values are fixed at construction.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistAuthDataParcelable implements Parcelable {
    private long id;
    private String token;

    public RegistAuthDataParcelable(long id, String token){
        this.id = id;
        this.token = token;
    }

    /**
     * Must read in the order writeToParcel writes: the long first, then the string.
     */
    RegistAuthDataParcelable(Parcel in) {
        id = in.readLong();
        token = in.readString();
    }

    public long getId(){
        return id;
    }

    public String getToken(){
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(token);
    }

    public static final Parcelable.Creator<RegistAuthDataParcelable> CREATOR = new RegistAuthDataCreator();
}
