/*
 * Static string helpers: a null-or-empty test, a joiner, and UTF-8 form encoding that uses the
 * test to return null or empty input unchanged.
 */
package com.jalrinia.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Joins the string value of each element, with the separator between them only.
     */
    public static String join(Collection<?> values, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // Example: [1, null, "b"] with "," gives "1,null,b", and an empty collection gives an
        // empty string.
        for (Object value : values) {
            if (!first) {
                builder.append(separator);
            }
            builder.append(String.valueOf(value));
            first = false;
        }
        return builder.toString();
    }

    public static String toURLEncodedString(String value) {
        if (isEmpty(value)) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
