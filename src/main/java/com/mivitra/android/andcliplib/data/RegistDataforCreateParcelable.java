package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistDataforCreateParcelable implements Parcelable {
    private String username;
    private String password;

    RegistDataforCreateParcelable(Parcel in) {
        username = in.readString();
        password = in.readString();
    }

    public RegistDataforCreateParcelable(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
    }

    public static final Parcelable.Creator<RegistDataforCreateParcelable> CREATOR = new RegistDataforCreateCreator();
}
