package com.mivitra.android.andcliplib.data;

import java.io.Serializable;

/**
 * Serializableを実装したPasswordEntryのDAO.
 *
 */
public class PasswordRecord implements PasswordEntry, Serializable {

    private long id;
    private long parent;
    private int type;
    private String value;
    private String tag;
    private String password;
    private String extra;
    private String detail;
    private int level;
    private String description = null;
    private String note = null;

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setData(byte[] data) {

    }

    @Override
    public byte[] getData() {
        return null;
    }

    public String getDetail(){
        return this.detail;
    }

    @Override
    public void setParent(long parent) {
        this.parent = parent;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    public void setDetail(String detail){
        this.detail = detail;
    }

    @Override
    public String getNote() {
        return this.note;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public long getParent() {
        return this.parent;
    }

    @Override
    public String getPassword(){
        return this.password;
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String getExtra() {
        return this.extra;
    }

    @Override
    public void setType(int type){
        this.type = type;
    }

    @Override
    public void setPassword(String p){
        this.password = p;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

}
