/*
 * Text transforms for user-entered separators and the conversion menu. encode turns escape
 * sequences into real characters. convert dispatches a menu index to case, width, kana or
 * line-prefix conversions, and replace does plain or regex substitution. Width and kana shifts use
 * fixed Unicode offsets between ranges, while half-width kana output is built from a lookup table.
 */
package com.mivitra.android.andcliplib.common;

import app.util.HiraganaConverter;
import app.util.WidthConverter;

import java.util.regex.Matcher;

/**
 * 区切り文字の変換と、文字列の変換(Array.items_convert の順).
 */
public class SeparatorEncoder {

    // 半角カナ U+FF61..U+FF9F に対応する全角文字
    private static final String KANA_FULL =
            "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";

    /**
     * 入力された \n \t \\ をその文字にする.
     */
    public static String encode(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only backslash-n, backslash-t and a doubled backslash are decoded. A trailing lone
            // backslash, or one before any other character, is copied as is.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(i + 1);
                if (next == 'n' || next == 't' || next == '\\') {
                    sb.append(next == 'n' ? '\n' : next == 't' ? '\t' : '\\');
                    // Skipping the escape's second character keeps a doubled backslash from being
                    // reread as the start of another escape.
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * @param which Array.items_convert の添字(0 の置換は呼び出し側が行う)
     */
    public static String convert(String text, int which, String quotation) {
        switch (which) {
        case 1:
            // The case changes use the default locale.
            return text.toUpperCase();
        case 2:
            return text.toLowerCase();
        case 3:
            // Cases 3 to 6 shift by 0xFEE0 between ASCII and full-width, so '!' U+0021 becomes '！'
            // U+FF01. Cases 5 and 6 touch digits only.
            return shift(text, '!', '~', 0xFEE0);
        case 4:
            return shift(text, '！', '～', -0xFEE0);
        case 5:
            return shift(text, '0', '9', 0xFEE0);
        case 6:
            return shift(text, '０', '９', -0xFEE0);
        case 7:
            return WidthConverter.normalizeWidth(text);
        case 8:
            return toHalfKana(text);
        case 9:
            // Hiragana plus 0x60 is katakana, so 'あ' U+3042 becomes 'ア' U+30A2.
            return shift(text, 'ぁ', 'ゖ', 0x60);
        case 10:
            return HiraganaConverter.toHiragana(text);
        case 11:
            // (?m)^ matches the start of every line, so each line gets the prefix.
            // quoteReplacement keeps $ and backslash literal.
            return text.replaceAll("(?m)^", Matcher.quoteReplacement(quotation));
        default:
            return text;
        }
    }

    public static String replace(String text, String before, String after, boolean regex) {
        // With regex on, before is a pattern and after may use $1 group references. Otherwise both
        // are literal and every occurrence is replaced.
        if (regex)
            return text.replaceAll(before, after);
        return text.replace(before, after);
    }

    private static String shift(String text, char first, char last, int offset) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The range is inclusive at both ends; other characters pass through unchanged.
            sb.append(c >= first && c <= last ? (char) (c + offset) : c);
        }
        return sb.toString();
    }

    private static String toHalfKana(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A character's position in the table plus 0xFF61 gives its half-width form, so the
            // first entry '。' maps to U+FF61.
            if (KANA_FULL.indexOf(c) >= 0) {
                sb.append((char) (0xFF61 + KANA_FULL.indexOf(c)));
            } else if (c == 'ヴ') {
                // ヴ has no single half-width form, so it becomes ｳ followed by the voiced mark.
                sb.append("ｳﾞ");
            } else if ("ガギグゲゴザジズゼゾダヂヅデドバビブベボ".indexOf(c) >= 0) {
                // Voiced kana sit one code point after their plain form, so ガ minus 1 is カ. カ is
                // looked up in the table and then followed by ﾞ.
                sb.append((char) (0xFF61 + KANA_FULL.indexOf(c - 1))).append('ﾞ');
            } else if ("パピプペポ".indexOf(c) >= 0) {
                // Semi-voiced kana sit two code points after their plain form, so パ minus 2 is ハ,
                // which is then followed by ﾟ.
                sb.append((char) (0xFF61 + KANA_FULL.indexOf(c - 2))).append('ﾟ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
