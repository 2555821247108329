package com.jalrinia.android.util;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This holds utility methods which handles URIs.
 *
 */
public class UriUtils {

    /**
     * Parses the query of the given URI into a map of decoded names and values.
     *
     * @return Map of query parameters
     */
    public static Map<String, String> getQueryParameters(Uri uri) {
        // Opaque URIs such as mailto: ones have no parsable query, so they give an empty map.
        if (uri.isOpaque()) {
            return Collections.emptyMap();
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap<>();

        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            // An '=' past the next '&' belongs to a later pair, so it is treated as absent; for
            // example, "a&b=1" gives a="" and b="1".
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            // Empty segments from "&&" or a leading '&' are skipped, and a repeated name keeps its
            // last value.
            if (end > start) {
                String name = query.substring(start, separator);
                // A parameter without '=' has an empty value
                String value = separator == end ? "" : query.substring(separator + 1, end);
                // Decoding happens after splitting, so an encoded '&' or '=' survives inside a
                // name or value; '+' is not turned into a space.
                result.put(Uri.decode(name), Uri.decode(value));
            }

            // Move start past the '&' separator.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableMap(result);
    }
}
