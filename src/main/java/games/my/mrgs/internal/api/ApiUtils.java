/*
 * Static helpers for the HTTP layer: header checks used by the logging interceptor, range and
 * timeout checks, rules on which methods carry a body, host rewriting, and a JSON form of
 * HttpRequest so a request can be stored and rebuilt. toJson and fromJson must stay in step,
 * because the method and media type travel as enum ordinals and the body as Base64 text.
 */
package games.my.mrgs.internal.api;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSCollections;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.optional.Optional;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ApiUtils {
    /**
     * JSON keys shared by toJson and fromJson; renaming one stops fromJson from reading requests
     * written under the old key.
     */
    private static final String J_REQUEST_URL = "url";
    private static final String J_REQUEST_MEDIA_TYPE = "media_type";
    private static final String J_REQUEST_BODY = "body";
    private static final String J_REQUEST_METHOD = "method";
    private static final String J_REQUEST_PERSISTENT = "persistent";
    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_INPUT_PARAMS = 400;
    public static final int HTTP_AUTH_ERROR = 405;
    public static final int HTTP_ACTION_NO_FOUND = 404;
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * Shared zero-length body with no content type; the builder's delete() and post() use it so
     * those methods always carry a body.
     */
    public static final HttpRequest.Body EMPTY_REQUEST = HttpRequest.Body.create(null, EMPTY_BYTE_ARRAY);

    private ApiUtils() {

    }

    public static boolean hasHeaderName(MRGSPair<String, String> header, String name) {
        return matchesHeaderName(header, name);
    }

    /**
     * True only when a Content-Encoding header is found and its value is neither identity nor
     * gzip, ignoring case. The header name must match exactly, because matchesHeaderName uses
     * equals, so a lowercase content-encoding is not found.
     */
    public static boolean bodyHasUnknownEncoding(List<MRGSPair<String, String>> headers) {
        final Optional<MRGSPair<String, String>> pair = MRGSCollections.find(headers, "Content-Encoding", (header, name) -> hasHeaderName(header, name));
        return pair.isPresent() &&
                !pair.get().second.equalsIgnoreCase("identity") &&
                !pair.get().second.equalsIgnoreCase("gzip");
    }

    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing offset and count gives a negative result when either is negative, and the
        // subtraction avoids the overflow that offset + count could hit. Example: length 10,
        // offset 4, count 7 gives 6 < 7, so it throws.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Converts a duration to whole milliseconds that fit in an int. Example: 3 SECONDS gives 3000,
     * while 1 NANOSECONDS rounds down to 0 ms and is rejected as too small; a duration of 0 is
     * allowed and returns 0.
     */
    public static int checkTimeout(@NonNull String name, long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalArgumentException(name + " < 0");
        if (unit == null) throw new NullPointerException("unit == null");
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException(name + " too large.");
        if (millis == 0 && duration > 0) throw new IllegalArgumentException(name + " too small.");
        return (int) millis;
    }

    @NonNull
    public static HttpRequest fromJson(@NonNull JSONObject json) throws MalformedURLException {
        // The method and media type are read back by ordinal, so the order of the Method and
        // MediaType constants must match the order in use when the JSON was written.
        URL url = new URL(json.optString(J_REQUEST_URL));
        Method method = Method.values()[json.optInt(J_REQUEST_METHOD, -1)];
        MediaType type = MediaType.values()[json.optInt(J_REQUEST_MEDIA_TYPE, -1)];
        boolean persistent = json.optBoolean(J_REQUEST_PERSISTENT, false);

        // A missing body key falls back to the marker "-1", which means the request had no body;
        // otherwise the Base64 text is decoded back to the bytes toJson wrote.
        String str = json.optString(J_REQUEST_BODY, "-1");
        final HttpRequest.Body body;
        if (!str.equals("-1")) {
            body = HttpRequest.Body.create(type, Base64.decode(str, Base64.DEFAULT));
        } else body = null;

        return new HttpRequest.Builder()
                .url(url)
                .mediaType(type)
                .method(method, body)
                .persistent(persistent)
                .build();
    }

    public static boolean isApiHost(@NonNull String url) {
        return url.contains("-api");
    }

    // Looks only at the start of the text for control characters other than whitespace.
    public static boolean isPlaintext(String charArray) {
        try {
            // Longer text is cut to its first 15 characters before the scan, and any exception
            // during the scan counts as not plain text.
            if (charArray.length() > 16) {
                charArray = charArray.substring(0, 15);
            }
            for (int i = 0; i < charArray.length(); ++i) {
                int codePoint = Character.codePointAt(charArray, i);
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean matchesHeaderName(MRGSPair<String, String> pair, String name) {
        return pair.first.equals(name);
    }

    public static boolean permitsRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static boolean requiresRequestBody(@NonNull String method) {
        return method.equals("POST");
    }

    // Inserts "-api" before the first dot when the host has at least two dots.
    @NonNull
    public static String toApiHost(@NonNull String url) {
        // A string that already contains -api anywhere comes back unchanged, so calling this twice
        // never adds it twice.
        if (url.contains("-api")) return url;

        final int i = url.indexOf('.');
        final int j = url.lastIndexOf('.');
        // i != j requires at least two dots anywhere in the string, path included. Example:
        // "a.b.c" becomes "a-api.b.c", while "a.b" is returned unchanged.
        if (i != -1 && i != j) {
            return new StringBuilder(url).insert(i, "-api").toString();
        }
        return url;
    }

    @NonNull
    public static JSONObject toJson(@NonNull HttpRequest request) throws JSONException, IOException {
        // Headers and the retry configuration are not written, so a request rebuilt by fromJson
        // has neither.
        JSONObject json = new JSONObject();
        json.put(J_REQUEST_URL, request.url().toString());
        json.put(J_REQUEST_MEDIA_TYPE, request.mediaType().ordinal());
        json.put(J_REQUEST_METHOD, request.method().ordinal());
        json.put(J_REQUEST_PERSISTENT, request.persistent());
        // Without a body the key is left out, and fromJson reads that as no body.
        if (request.body() != null) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            request.body().writeTo(bas);
            json.put(J_REQUEST_BODY, Base64.encodeToString(bas.toByteArray(), Base64.DEFAULT));
        }
        return json;
    }
}
