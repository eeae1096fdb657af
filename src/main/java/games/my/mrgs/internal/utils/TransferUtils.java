/*
 * Describes a REST request in the shape the transfer listener reads for the legacy requests: a map
 * whose "params" holds GET (the action, taken from the last segment of the URL path, and the URL)
 * and POST (the body as text). MRGServiceImpl routes a failure to the listeners of that action.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferUtils {

    private TransferUtils() {
    }

    @NonNull
    public static MRGSMap toMRGSMap(@NonNull HttpRequest request) {
        final MRGSMap get = new MRGSMap();
        final URL url = request.url();
        if (url != null) {
            get.put("action", lastPathSegment(url.getPath()));
            get.put("url", url.toString());
        }
        final MRGSMap post = new MRGSMap();
        final HttpRequest.Body body = request.body();
        if (body != null) {
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                body.writeTo(out);
                post.put("body", new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the body stays out of the description
            }
        }
        final MRGSMap params = new MRGSMap();
        params.put("GET", get);
        params.put("POST", post);
        return new MRGSMap("params", params);
    }

    // "/api/7/config/" gives "config"; an empty path gives ""
    @NonNull
    private static String lastPathSegment(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') {
            end--;
        }
        final int start = path.lastIndexOf('/', end - 1) + 1;
        return path.substring(start, end);
    }
}
