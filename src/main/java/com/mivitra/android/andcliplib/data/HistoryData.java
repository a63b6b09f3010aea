package com.mivitra.android.andcliplib.data;

import java.io.Serializable;

public class HistoryData implements ClipItem, Serializable{

    private long id;
    private String content;
    private int type;
    private String label;
    private String source = null;
    private String extra = null;
    private boolean flag;

    public String getSource(){
        return this.source;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setSource(String source){
        this.source = source;
    }

    public void setFlag(boolean flag){
        this.flag = flag;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public void setLabel(String label){
        this.label = label;
    }

    @Override
    public String getTitle() {
        return getContentText();
    }

    public void setExtra(String extra){
        this.extra = extra;
    }

    @Override
    public int getKind() {
        return 0;
    }

    public void setContent(String content){
        this.content = content;
    }

    @Override
    public String getContent() {
        return null;
    }

    public int getType(){
        return this.type;
    }

    public String getLabel(){
        return this.label;
    }

    public long getId(){
        return this.id;
    }

    public String getExtra(){
        return this.extra;
    }

    public String getContentText(){
        return this.content;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
