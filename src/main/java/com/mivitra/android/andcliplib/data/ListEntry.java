package com.mivitra.android.andcliplib.data;

/**
 *
 * データ概要：
 * ・リスト要素のインターフェイスクラス
 *
 */
public interface ListEntry {

    /**
     * 名前取得
     * @return 名前
     */
    String getName();

    /**
     * ID取得
     */
    long getId();

    /**
     * 表示状態設定
     * @param visible 表示状態
     */
    void setVisible(boolean visible);

    /**
     * ラベル取得
     * @return ラベル
     */
    String getLabel();

    /**
     * 表示状態取得
     * @return 表示状態
     */
    boolean isVisible();
}
