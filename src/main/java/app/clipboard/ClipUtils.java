/*
 * Wraps text as clipboard data and reads the clipboard's primary clip back as text, never
 * returning null.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;

public class ClipUtils {

    /**
     * テキストからClipDataを生成します。
     *
     * @param text 設定するテキスト
     * @return ClipData
     */
    public static ClipData createClip(String text) {
        // The label "text_data" only describes the clip; the reader below takes the item's text
        // and never looks at it.
        return ClipData.newPlainText("text_data", text);
    }

    /**
     * クリップボードからテキストを取得します。
     *
     * @param clipboard ClipboardManager
     * @return クリップボードの現在の内容（テキスト）
     */
    public static CharSequence getClipboardText(ClipboardManager clipboard) {
        CharSequence text = "";
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                // Only the first item is read; when it has no text but has a URI, the URI's string
                // form is returned instead.
                ClipData.Item item = clipData.getItemAt(0);
                text = item.getText();
                if (text == null && item.getUri() != null) {
                    text = item.getUri().toString();
                }
            }
        }

        // Covers an item with neither text nor URI, so callers always get a non-null value.
        if (text == null) {
            text = "";
        }

        return text;
    }
}
