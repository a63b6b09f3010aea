/*
 * Replaces runs of half-width katakana and punctuation with their full-width forms through NFKC
 * normalization and leaves all other text untouched.
 */
package app.util;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidthConverter {

    private static final Pattern HALF_WIDTH_KANA = Pattern.compile("[\uFF61-\uFF9F]+");

    /**
     * 半角カナを全角に変換する(濁点・半濁点は前の文字と合成).
     */
    public static String normalizeWidth(String text) {
        Matcher matcher = HALF_WIDTH_KANA.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Normalizing a whole run lets a voiced mark join the kana before it, so ｶﾞ becomes ガ.
            String full = Normalizer.normalize(matcher.group(), Normalizer.Form.NFKC);
            // quoteReplacement keeps any $ or backslash in the result from being read as a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(full));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
