package com.mivitra.android.andcliplib.data;

import java.io.Serializable;

public class ClipEntry implements PasswordEntry, ClipItem, Serializable {

        private long id;
        private long parent;
        private int type;
        private String value;
        private String tag;
        private byte[] data;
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
        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String getTitle() {
            return getValue();
        }

        @Override
        public void setNote(String note) {
            this.note = note;
        }

        @Override
        public int getKind() {
            return 1;
        }

        @Override
        public void setExtra(String extra) {

        }

        @Override
        public int getLevel() {
            return this.level;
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
        public String getPassword() {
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
        public String getExtra() {
            return null;
        }

        @Override
        public void setPassword(String s){

        }

    @Override
    public String getContent() {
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
