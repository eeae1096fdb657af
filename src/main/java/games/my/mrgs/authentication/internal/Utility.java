/*
 * Parses redirect URLs into a Bundle, merging query and fragment parameters and gathering indexed
 * keys such as name[0] into string lists. It also does UTF-8 URL encoding and decoding and reads
 * long values leniently from a Bundle.
 */
package games.my.mrgs.authentication.internal;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Utility {

    /**
     * Matches word characters followed by a single-digit index. "ids[3]" matches, but "ids[10]"
     * does not and is stored as a plain string. The index value is discarded, and list order
     * follows order of appearance.
     */
    private static final Pattern arrayPattern = Pattern.compile("(\\w+)(\\[\\d\\])");

    public static String decodeUrl(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            // On failure the input is returned unchanged instead of throwing.
            return encoded;
        }
    }

    public static String encodeUrl(String original) {
        try {
            return URLEncoder.encode(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return original;
        }
    }

    /**
     * Yields 0 for a null Bundle, a missing key, a non-Long type or an unparsable string. For
     * example "42" gives 42, "abc" gives 0, and an Integer 5 gives 0.
     */
    public static long getBundleLong(Bundle b, String key) {

        if (b == null) {
            return 0;
        }

        long result = 0;
        Object o = b.get(key);
        if (o instanceof Long) {
            result = (Long) o;
        } else if (o instanceof String) {
            try {
                result = Long.parseLong((String) o);
            } catch (NumberFormatException e) {
                result = 0;
            }
        }

        return result;
    }

    public static Bundle parseResponseUri(String url) {
        Uri u = Uri.parse(url);

        Bundle queryParams = parseUrlQueryString(u.getQuery());
        // putAll replaces existing keys, so a fragment parameter overrides a query parameter of
        // the same name.
        queryParams.putAll(parseUrlQueryString(u.getFragment()));

        return queryParams;
    }

    private static Bundle parseUrlQueryString(String queryString) {
        Bundle result = new Bundle();
        // An input that isEmpty rejects yields an empty Bundle, so callers always receive a
        // Bundle.
        if (!MRGSStringUtils.isEmpty(queryString)) {
            final String[] strings = queryString.split("&");
            HashMap<String, ArrayList<String>> arrays = new HashMap<>();
            for (String param : strings) {
                // split drops trailing empties, so "a=" and "flag" both give one part and store
                // "". "a=b=c" gives three parts and is skipped. Values are stored without URL
                // decoding.
                final String[] split = param.split("=");
                if (split.length == 2) {
                    String key = split[0];
                    String value = split[1];
                    Matcher m = arrayPattern.matcher(key);
                    if (m.matches()) {
                        String arrayName = m.group(1);
                        ArrayList<String> values = arrays.get(arrayName);
                        if (values == null) {
                            values = new ArrayList<>();
                        }
                        values.add(value);
                        arrays.put(arrayName, values);
                    } else {
                        // A repeated plain key keeps its last value.
                        result.putString(key, value);
                    }
                } else if (split.length == 1) {
                    result.putString(split[0], "");
                }
            }
            // Lists are written after the scalars, so "ids=x&ids[0]=1&ids[1]=2" leaves ids as the
            // list ["1","2"].
            if (!arrays.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> values : arrays.entrySet()) {
                    result.putStringArrayList(values.getKey(), values.getValue());
                }
            }
        }
        return result;
    }
}
