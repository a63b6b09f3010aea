package com.mivitra.android.andcliplib.common;

/**
 * このインタフェースの実装クラスは、値を保持できる。
 */
public interface ValueHolder {

    /**
     * 値を取得する。
     * 
     * @return 値
     */
    Object getValue();

    /**
     * 値を設定する。
     * 
     * @param value 値
     */
    void setValue(Object value);
}
