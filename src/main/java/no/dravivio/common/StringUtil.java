package no.dravivio.common;

import java.util.StringTokenizer;

import org.apache.commons.collections.Transformer;

/**
 * String helpers for ids made of separated fields, such as "40004:1000.7.0".
 */
public class StringUtil {

    /**
     * @return index of the n-th occurrence of c in s, or -1
     */
    public static int indexOf(String s, char c, int n) {
        // Starts at -1 so the first search begins at index 0; n of 0 or less returns -1.
        int idx = -1;
        for (int i = 0; i < n; i++) {
            // E.g. ("40004:1000.7.0", '.', 2) finds the second dot at 12.
            idx = s.indexOf(c, idx + 1);
            if (idx == -1) {
                return -1;
            }
        }
        return idx;
    }

    /**
     * @return the text before the n-th occurrence of c, or null if there are fewer
     */
    public static String substring(String s, char c, int n) {
        int idx = indexOf(s, c, n);
        // E.g. ("40004:1000.7.0", '.', 1) gives "40004:1000".
        return idx == -1 ? null : s.substring(0, idx);
    }

    /**
     * @return the text after the n-th occurrence of c, or null if there are fewer
     */
    public static String substringFrom(String s, char c, int n) {
        int idx = indexOf(s, c, n);
        // E.g. ("40004:1000.7.0", '.', 2) gives "0".
        return idx == -1 ? null : s.substring(idx + 1);
    }

    /** @return the number of occurrences of c in s */
    public static int count(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }

    /** @return the tokens of s separated by any of the delimiter characters */
    public static String[] split(String s, String delimiters) {
        // Empty tokens are skipped: "a,,b" with "," gives two tokens.
        StringTokenizer st = new StringTokenizer(s, delimiters);
        String[] res = new String[st.countTokens()];
        for (int i = 0; i < res.length; i++) {
            res[i] = st.nextToken();
        }
        return res;
    }

    /** Pads s on the left with c up to the given length. */
    public static String lpad(String s, int length, char c) {
        StringBuffer sb = new StringBuffer();
        // No padding when s is already as long or longer; s is never cut.
        for (int i = s.length(); i < length; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }

    /** Pads s on the right with c up to the given length. */
    public static String rpad(String s, int length, char c) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < length) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** Applies the transformer to each line of s and joins the results by lines again. */
    public static String transformByLine(String s, Transformer t) {
        // Limit -1 keeps trailing empty lines, so "a\n" gives two lines and the join restores the
        // newline.
        String[] lines = s.split("\n", -1);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            // A null result is appended as "null".
            sb.append(t.transform(lines[i]));
        }
        return sb.toString();
    }
}
