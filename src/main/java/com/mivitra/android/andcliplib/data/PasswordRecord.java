/*
 * Stores a password entry as plain serializable fields, plus a path that the interface does not
 * define. Unlike ClipEntry, it keeps password and salt but holds no byte data: setData discards
 * its argument and getData always returns null. Every setter assigns directly with no null or
 * range checks. The dates stay null until they are set.
 */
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
    private String salt;
    /**
     * The path is reachable only through getPath and setPath on this class, not through
     * PasswordEntry.
     */
    private String path;
    private int disp;
    private String createDate = null;
    private String updateDate = null;

    @Override
    public void setDisp(int disp) {
        this.disp = disp;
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
        // Always null, whatever was passed to setData.
        return null;
    }

    public String getPath(){
        return this.path;
    }

    @Override
    public void setParent(long parent) {
        this.parent = parent;
    }

    @Override
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    @Override
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public void setSalt(String salt) {
        this.salt = salt;
    }

    @Override
    public int getDisp() {
        return this.disp;
    }

    public void setPath(String path){
        this.path = path;
    }

    @Override
    public String getUpdateDate() {
        return this.updateDate;
    }

    @Override
    public String getCreateDate() {
        return this.createDate;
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
        // Returns null until setPassword is called.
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
    public String getSalt() {
        return this.salt;
    }

    @Override
    public void setType(int type){
        this.type = type;
    }

    @Override
    public void setPassword(String password){
        this.password = password;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

}
