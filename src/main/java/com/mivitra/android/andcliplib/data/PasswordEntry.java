/*
 * Declares get and set access for a stored entry's id, parent, type, value, tag, data, password,
 * salt, display value and dates. ClipEntry drops password and salt, and PasswordRecord drops data,
 * so a value set through this interface does not always read back.
 */
package com.mivitra.android.andcliplib.data;

public interface PasswordEntry {
    void setDisp(int disp);

    void setId(long id);

    void setTag(String tag);

    void setData(byte[] data);

    byte[] getData();

    void setParent(long parent);

    void setCreateDate(String createDate);

    void setUpdateDate(String updateDate);

    void setSalt(String salt);

    int getDisp();

    String getUpdateDate();

    String getCreateDate();

    long getId();

    long getParent();

    String getPassword();

    String getTag();

    int getType();

    String getValue();

    String getSalt();

    void setPassword(String password);

    void setType(int type);

    void setValue(String value);
}
