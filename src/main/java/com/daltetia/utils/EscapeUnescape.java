/*
 * Walks the string once, turning %uXXXX and %XX escapes into single chars. Everything else,
 * including malformed escapes, is copied as it is.
 */
package com.daltetia.utils;

/**
 * JavaScript's unescape(): %XX and %uXXXX become their characters, other text stays as it is.
 */
public class EscapeUnescape {

    public static String unescape(String src) {
        StringBuilder out = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // "%u4E2D" gives U+4E2D and "%41" gives A. "%u4E", "%zz" or a trailing "%" fail both
            // checks and are copied character by character.
            if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
                out.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && isHex(src, i + 1, 2)) {
                out.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isHex(String s, int from, int count) {
        // Checks bounds first, so an escape cut off at the end of the string is never read past
        // it.
        if (from + count > s.length()) {
            return false;
        }
        for (int i = from; i < from + count; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
