/*
 * Turns an API request into a map shaped as params, then GET holding the action name and query
 * pairs, and POST holding the parsed JSON body.
 */
package games.my.mrgs.internal.utils;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.ApiRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RequestBody;
import games.my.mrgs.utils.IoUtils;
import games.my.mrgs.utils.MRGSJson;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;

public final class RequestParamsBuilder {

  /**
   * Joins the path segments from the fourth split part on with underscores; the leading slash
   * makes the first part empty. E.g. /a/b/event/metrics/add splits to "", a, b, event, metrics,
   * add and gives event_metrics_add, while paths of three or fewer parts give "".
   */
  public static String buildActionName(final URL url) {
    final String[] parts = url.getPath().split("/");
    if (parts.length <= 3) {
      return "";
    }
    final String[] actionParts = Arrays.copyOfRange(parts, 3, parts.length);
    final int length = actionParts.length;
    if (length == 0) {
      return "";
    }
    final StringBuilder sb = new StringBuilder();
    sb.append(actionParts[0]);
    for (int i = 1; i < length; ++i) {
      sb.append("_").append(actionParts[i]);
    }
    return sb.toString();
  }

  public static MRGSMap buildRequestParams(final ApiRequest request) {
    final MRGSMap params = new MRGSMap();
    params.put("action", buildActionName(request.url));
    // Query pairs are added after action, so a query key named action replaces the derived name.
    params.putAll(extractQueryParams(request.url));
    final MRGSMap methodMap = new MRGSMap();
    methodMap.put("GET", params);
    methodMap.put("POST", extractBody(request));
    return new MRGSMap("params", methodMap);
  }

  private static MRGSMap extractQueryParams(final URL url) {
    final MRGSMap uri = new MRGSMap();
    final String query = url.getQuery();
    if (z0.r(query)) {
      final String[] parts = query.split("&");
      for (final String part : parts) {
        // Example: the query x=1&flag gives x mapped to 1 and flag mapped to "".
        final String[] kv = part.split("=");
        uri.put(kv[0], kv.length > 1 ? kv[1] : "");
      }
    }
    return uri;
  }

  /**
   * Absent or non-JSON bodies, arrays for any action other than event_metrics_add, text starting
   * with neither bracket, and any exception during decoding or parsing all give an empty map.
   */
  private static MRGSMap extractBody(final ApiRequest request) {
    if (request.body == null) {
      return new MRGSMap();
    }
    if (((RequestBody) request.body).mediaType != MediaType.APPLICATION_JSON) {
      return new MRGSMap();
    }
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      final RequestBody body = (RequestBody) request.body;
      // Only the slice starting at offset for length bytes is decoded, as UTF-8.
      os.write(body.bytes, body.offset, body.length);
      final String bodyString = os.toString("utf-8");
      if (z0.o(bodyString)) {
        return new MRGSMap();
      }
      if (bodyString.startsWith("{")) {
        return MRGSJson.mapWithString(bodyString);
      }
      if (bodyString.startsWith("[")) {
        final String actionName = buildActionName(request.url);
        final MRGSList jsonArray = MRGSJson.listWithString(bodyString);
        if ("event_metrics_add".equals(actionName)) {
          return new MRGSMap("metrics", jsonArray);
        }
        return new MRGSMap();
      }
      return new MRGSMap();
    } catch (final Exception ignored) {
      IoUtils.closeQuietly(os);
      return new MRGSMap();
    }
  }

}
