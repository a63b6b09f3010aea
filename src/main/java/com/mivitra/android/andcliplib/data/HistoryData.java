/*
 * Holds one history record: id, text, display value, hash, create and update dates, and a first
 * flag, all set through plain setters. As a clip item its title is the stored text, while content
 * and subtitle are always null. HistoryDataParcelable copies every field except first, so that
 * flag is lost when a record goes through a parcel.
 */
package com.mivitra.android.andcliplib.data;

import java.io.Serializable;

public class HistoryData implements ClipItem, Serializable{

    private long id;
    private String content;
    private int disp;
    private String hash;
    private String createDate = null;
    private String updateDate = null;
    /**
     * This flag is not part of the parcel form, so it reads false after a round trip through
     * HistoryDataParcelable.
     */
    private boolean first;

    public String getCreateDate(){
        return this.createDate;
    }

    public void setDisp(int disp){
        this.disp = disp;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setCreateDate(String createDate){
        this.createDate = createDate;
    }

    public void setFirst(boolean first){
        this.first = first;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public void setHash(String hash){
        this.hash = hash;
    }

    @Override
    public String getTitle() {
        // The title is the stored text, so a null text gives a null title.
        return getContentText();
    }

    public void setUpdateDate(String updateDate){
        this.updateDate = updateDate;
    }

    @Override
    public int getKind() {
        return 0;
    }

    public void setContentText(String content){
        this.content = content;
    }

    @Override
    public String getContent() {
        // Returns null even when text is set; the text is reachable only through getTitle or
        // getContentText.
        return null;
    }

    public int getDisp(){
        return this.disp;
    }

    public String getHash(){
        return this.hash;
    }

    public long getId(){
        return this.id;
    }

    public String getUpdateDate(){
        return this.updateDate;
    }

    public String getContentText(){
        return this.content;
    }

    public boolean isFirst() {
        return this.first;
    }
}
