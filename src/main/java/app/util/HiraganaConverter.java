/*
 * Converts full-width katakana to hiragana one character at a time and leaves every other
 * character as it is.
 */
package app.util;

public class HiraganaConverter {

    /**
     * 全角カタカナをひらがなに変換する.
     */
    public static String toHiragana(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Katakana U+30A1..U+30F6 sit 0x60 above their hiragana, so 'ア' (U+30A2) becomes 'あ'
            // (U+3042).
            if (c >= '\u30A1' && c <= '\u30F6')
                c = (char) (c - 0x60);
            sb.append(c);
        }
        return sb.toString();
    }
}
