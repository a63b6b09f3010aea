/*
 * Carries a PasswordEntry across a Parcel by copying its fields into a flat holder and back. The
 * entry constructor snapshots the fields, writeToParcel writes them, the private Parcel
 * constructor reads them back in the same order, and toEntry rebuilds a ClipEntry or
 * PasswordRecord from the type code. The path is taken only from a PasswordRecord and handed back
 * only to one; otherwise it stays null through the round trip.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationItemParcelable implements Parcelable {
    private long id;
    private long parent;
    private int type;
    private int disp;
    private String value;
    private String tag;
    private String password;
    private String salt;
    private String path;
    private String createDate;
    private String updateDate;
    private byte[] data;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later read.
     */
    private RegistrationItemParcelable(Parcel in) {
        id = in.readLong();
        parent = in.readLong();
        type = in.readInt();
        disp = in.readInt();
        value = in.readString();
        tag = in.readString();
        password = in.readString();
        salt = in.readString();
        path = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        data = in.createByteArray();
    }

    public RegistrationItemParcelable(PasswordEntry entry) {
        this.id = entry.getId();
        this.parent = entry.getParent();
        this.type = entry.getType();
        this.disp = entry.getDisp();
        this.value = entry.getValue();
        this.tag = entry.getTag();
        this.password = entry.getPassword();
        this.salt = entry.getSalt();
        // Only a PasswordRecord supplies a path; for any other entry the field stays null and is
        // written as a null string.
        if (entry instanceof PasswordRecord) {
            this.path = ((PasswordRecord) entry).getPath();
        }
        this.createDate = entry.getCreateDate();
        this.updateDate = entry.getUpdateDate();
        this.data = entry.getData();
    }

    public PasswordEntry toEntry() {
        // Type 0 gives a ClipEntry and every other value a PasswordRecord, so the path is set back
        // only when the new object is a PasswordRecord.
        PasswordEntry entry = (type == 0) ? new ClipEntry() : new PasswordRecord();
        entry.setId(id);
        entry.setParent(parent);
        entry.setType(type);
        entry.setDisp(disp);
        entry.setValue(value);
        entry.setTag(tag);
        entry.setPassword(password);
        entry.setSalt(salt);
        if (entry instanceof PasswordRecord) {
            ((PasswordRecord) entry).setPath(path);
        }
        entry.setCreateDate(createDate);
        entry.setUpdateDate(updateDate);
        entry.setData(data);
        return entry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(parent);
        dest.writeInt(type);
        dest.writeInt(disp);
        dest.writeString(value);
        dest.writeString(tag);
        dest.writeString(password);
        dest.writeString(salt);
        dest.writeString(path);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeByteArray(data);
    }

    /**
     * Required by the Parcelable contract; it delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<RegistrationItemParcelable> CREATOR = new Parcelable.Creator<RegistrationItemParcelable>() {
        @Override
        public RegistrationItemParcelable createFromParcel(Parcel source) {
            return new RegistrationItemParcelable(source);
        }

        @Override
        public RegistrationItemParcelable[] newArray(int size) {
            return new RegistrationItemParcelable[size];
        }
    };
}
