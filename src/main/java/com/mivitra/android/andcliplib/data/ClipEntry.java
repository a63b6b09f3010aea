/*
 * Implements both the password-entry and clip-item contracts over one set of plain fields, so a
 * single object can serve as a stored record and as a clip list item. Setters write the fields
 * directly with no checks. The clip-item view maps title to value and content to tag. Password and
 * salt are not kept: their setters discard the argument, and the getters return an empty string
 * and null. The byte array is stored by reference, not copied, and is serialized with the other
 * fields.
 */
package com.mivitra.android.andcliplib.data;

import java.io.Serializable;

public class ClipEntry implements PasswordEntry, ClipItem, Serializable {

        private long id;
        private long parent;
        private int type;
        private String value;
        private String tag;
        private byte[] data;
        private int disp;
        /**
         * Both dates start as null and stay null until their setters are called.
         */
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
            this.data = data;
        }

        @Override
        public byte[] getData() {
            return this.data;
        }

        @Override
        public String getSubtitle() {
            return null;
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
        public String getTitle() {
            // The title mirrors value, so a null value gives a null title.
            return getValue();
        }

        @Override
        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        @Override
        public int getKind() {
            return 1;
        }

        @Override
        public void setSalt(String salt) {

        }

        @Override
        public int getDisp() {
            return this.disp;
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
        public String getPassword() {
            // Returns an empty string rather than null even after setPassword, since no password
            // is ever stored.
            return "";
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
            return null;
        }

        @Override
        public void setPassword(String password){

        }

    @Override
    public String getContent() {
        // Content comes from the tag field, not from value or data.
        return getTag();
    }

    @Override
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void setValue(String value) {
            this.value = value;
        }

}
