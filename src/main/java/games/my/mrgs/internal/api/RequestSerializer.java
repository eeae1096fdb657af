/*
 * Converts an ApiRequest to and from JSON so it can be stored. The JSON holds the URL string,
 * media type and method ordinals, the persistent flag and a Base64 body. Headers are not written,
 * so a restored request has none. fromJson rebuilds the request through Builder, which enforces
 * the method and body rules again.
 */
package games.my.mrgs.internal.api;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestSerializer {

  public static final int DEFAULT_FLAGS;

  private static final int DEFAULT_READ_TIMEOUT_SECONDS = 30;

  /**
   * The amount is always 30 in the given unit, converted to milliseconds. SECONDS gives 30000,
   * NANOSECONDS gives 0 and throws "too small", and DAYS exceeds Integer.MAX_VALUE and throws "too
   * large".
   */
  public static int toIntMillis(String name, TimeUnit unit) {
    if (unit == null) {
      throw new NullPointerException("unit == null");
    }
    long millis = unit.toMillis(RequestSerializer.DEFAULT_READ_TIMEOUT_SECONDS);
    if ((millis > 2147483647L)) {
      throw new IllegalArgumentException(name + " too large.");
    }
    if (millis == 0L) {
      throw new IllegalArgumentException(name + " too small.");
    }
    return (int) millis;
  }

  public static JSONObject toJson(ApiRequest request) throws JSONException, IOException {
    JSONObject json = new JSONObject();
    json.put("url", request.url.toString());
    // Ordinals are stored, so reordering the enum constants changes the meaning of data already
    // saved.
    json.put("media_type", request.mediaType.ordinal());
    json.put("method", request.method.ordinal());
    json.put("persistent", request.persistent);
    if (request.body != null) {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      RequestBody body = (RequestBody) request.body;
      buf.write(body.bytes, body.offset, body.length);
      json.put("body", Base64.encodeToString(buf.toByteArray(), Base64.DEFAULT));
    }
    return json;
  }

  public static ApiRequest fromJson(JSONObject requestJson) throws MalformedURLException {
    URL url = new URL(requestJson.optString("url"));
    // A missing "method" or "media_type" yields index -1 and ArrayIndexOutOfBoundsException; a
    // missing "url" yields an empty string and MalformedURLException.
    Method method = Method.values()[requestJson.optInt("method", -1)];
    MediaType mediaType = MediaType.values()[requestJson.optInt("media_type", -1)];
    boolean persistent = requestJson.optBoolean("persistent", false);
    // "-1" marks an absent body. Standard Base64 output never contains '-', so a stored body
    // cannot collide with it.
    String body = requestJson.optString("body", "-1");
    RequestBody requestBody = null;
    if (!body.equals("-1")) {
      byte[] bodyBytes = Base64.decode(body, Base64.DEFAULT);
      requestBody = ApiRequest.RequestBodies.createFromBytes(mediaType, bodyBytes);
    }

    ApiRequest.Builder builder = new ApiRequest.Builder();
    builder.url = url;
    builder.mediaType = mediaType;
    // A stored POST without a body fails here with IllegalArgumentException, as does a GET or HEAD
    // that has one.
    builder.setMethodAndBody(method, requestBody);
    builder.persistent = persistent;
    return builder.build();
  }

  static {
    DEFAULT_FLAGS = 0;
    ApiRequest.RequestBodies.createFromBytes(null, new byte[0]);
  }
}
