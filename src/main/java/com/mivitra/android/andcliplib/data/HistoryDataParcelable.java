package com.mivitra.android.andcliplib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryDataParcelable implements Parcelable {
    private long id;
    private String text;
    private int type;
    private String label;
    private String content;
    private String source;

    HistoryDataParcelable(Parcel in){
        id = in.readLong();
        text = in.readString();
        type = in.readInt();
        label = in.readString();
        content = in.readString();
        source = in.readString();
    }

    public HistoryDataParcelable(HistoryData data){
        this.id = data.getId();
        this.text = data.getContentText();
        this.type = data.getType();
        this.label = data.getLabel();
        this.content = data.getSource();
        this.source = data.getExtra();
    }

    public HistoryData toHistoryData(){
        HistoryData data = new HistoryData();
        data.setId(id);
        data.setContent(text);
        data.setType(type);
        data.setLabel(label);
        data.setSource(content);
        data.setExtra(source);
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
        dest.writeInt(type);
        dest.writeString(label);
        dest.writeString(content);
        dest.writeString(source);
    }

    public static final Parcelable.Creator<HistoryDataParcelable> CREATOR = new HistoryDataCreator();


}
