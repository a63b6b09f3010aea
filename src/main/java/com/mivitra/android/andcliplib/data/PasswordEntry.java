package com.mivitra.android.andcliplib.data;

public interface PasswordEntry {
    void setLevel(int level);

    void setId(long id);

    void setTag(String tag);

    void setData(byte[] data);

    byte[] getData();

    void setParent(long parent);

    void setDescription(String description);

    void setNote(String note);

    void setExtra(String extra);

    int getLevel();

    String getNote();

    String getDescription();

    long getId();

    long getParent();

    String getPassword();

    String getTag();

    int getType();

    String getValue();

    String getExtra();

    void setPassword(String password);

    void setType(int type);

    void setValue(String value);
}
