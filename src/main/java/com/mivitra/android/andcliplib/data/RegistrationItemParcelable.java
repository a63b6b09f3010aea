package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationItemParcelable implements Parcelable {
    private long id;
    private long parent;
    private int type;
    private int level;
    private String value;
    private String tag;
    private String password;
    private String extra;
    private String detail;
    private String description;
    private String note;
    private byte[] data;

    private RegistrationItemParcelable(Parcel in) {
        id = in.readLong();
        parent = in.readLong();
        type = in.readInt();
        level = in.readInt();
        value = in.readString();
        tag = in.readString();
        password = in.readString();
        extra = in.readString();
        detail = in.readString();
        description = in.readString();
        note = in.readString();
        data = in.createByteArray();
    }

    public RegistrationItemParcelable(PasswordEntry entry) {
        this.id = entry.getId();
        this.parent = entry.getParent();
        this.type = entry.getType();
        this.level = entry.getLevel();
        this.value = entry.getValue();
        this.tag = entry.getTag();
        this.password = entry.getPassword();
        this.extra = entry.getExtra();
        if (entry instanceof PasswordRecord) {
            this.detail = ((PasswordRecord) entry).getDetail();
        }
        this.description = entry.getDescription();
        this.note = entry.getNote();
        this.data = entry.getData();
    }

    public PasswordEntry toEntry() {
        PasswordEntry entry = (type == 0) ? new ClipEntry() : new PasswordRecord();
        entry.setId(id);
        entry.setParent(parent);
        entry.setType(type);
        entry.setLevel(level);
        entry.setValue(value);
        entry.setTag(tag);
        entry.setPassword(password);
        entry.setExtra(extra);
        if (entry instanceof PasswordRecord) {
            ((PasswordRecord) entry).setDetail(detail);
        }
        entry.setDescription(description);
        entry.setNote(note);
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
        dest.writeInt(level);
        dest.writeString(value);
        dest.writeString(tag);
        dest.writeString(password);
        dest.writeString(extra);
        dest.writeString(detail);
        dest.writeString(description);
        dest.writeString(note);
        dest.writeByteArray(data);
    }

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
