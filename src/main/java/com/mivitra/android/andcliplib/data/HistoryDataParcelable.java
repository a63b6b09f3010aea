/*
 * Wraps a HistoryData so it can be passed in a Parcel, copying six fields in and out by value.
 * writeToParcel and the Parcel constructor must use the same order: id, text, disp, hash,
 * createDate, updateDate. Changing one without the other mixes up the fields. CREATOR is a
 * HistoryDataCreator instance, and toHistoryData builds a fresh HistoryData whose first flag stays
 * false.
 */
package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryDataParcelable implements Parcelable {
    private long id;
    private String text;
    private int disp;
    private String hash;
    private String createDate;
    private String updateDate;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts values
     * into the wrong fields.
     */
    HistoryDataParcelable(Parcel in){
        id = in.readLong();
        text = in.readString();
        disp = in.readInt();
        hash = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
    }

    /**
     * A null data throws NullPointerException; the first flag is not copied.
     */
    public HistoryDataParcelable(HistoryData data){
        this.id = data.getId();
        this.text = data.getContentText();
        this.disp = data.getDisp();
        this.hash = data.getHash();
        this.createDate = data.getCreateDate();
        this.updateDate = data.getUpdateDate();
    }

    public HistoryData toHistoryData(){
        HistoryData data = new HistoryData();
        data.setId(id);
        data.setContentText(text);
        data.setDisp(disp);
        data.setHash(hash);
        data.setCreateDate(createDate);
        data.setUpdateDate(updateDate);
        return  data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeInt(disp);
        dest.writeString(hash);
        dest.writeString(createDate);
        dest.writeString(updateDate);
    }

    public static final Parcelable.Creator<HistoryDataParcelable> CREATOR = new HistoryDataCreator();


}
