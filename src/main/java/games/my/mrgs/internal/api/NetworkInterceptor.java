/*
 * The final link in the chain, which performs the HTTP exchange over HttpURLConnection and never
 * calls proceed. It applies the chain's timeouts, turns off caching, and sets the method, the
 * request headers and "Connection: close". It picks a content type by method, writes any body,
 * then reads the status, message, headers and body into a Response2. Any failure during the
 * exchange comes back as an IOException, and the connection is disconnected afterwards.
 */
package games.my.mrgs.internal.api;

import android.util.Log;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.IoUtils;
import games.my.mrgs.utils.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NetworkInterceptor implements Interceptor {

  @Override
  public final Response2 intercept(InterceptorChain chain) throws IOException {
    ApiRequest request = chain.request;
    int connectTimeout = chain.connectTimeout;
    int readTimeout = chain.readTimeout;
    Response2 response2 = null;
    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
    // Follows the process-wide HttpURLConnection redirect default rather than choosing its own.
    connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
    connection.setConnectTimeout(connectTimeout);
    connection.setReadTimeout(readTimeout);
    connection.setUseCaches(false);
    connection.setRequestMethod(request.method.toString());
    // addRequestProperty appends, so a key listed twice is sent with both values.
    Iterator<Pair<String, String>> i = request.headers.iterator();
    while (i.hasNext()) {
      Pair<String, String> next = i.next();
      connection.addRequestProperty(next.first, next.second);
    }
    connection.addRequestProperty("Connection", "close");
    // Only the method with ordinal 1 takes its content type from the body
    switch (request.method.ordinal()) {
      // Ordinals 0 and 2 pass TEXT_PLAIN, which writeBody uses only if the request carries a body.
      case 0:
      case 2:
        {
          response2 = performRequest(connection, request, MediaType.TEXT_PLAIN);
          break;
        }
      case 1:
        {
          // The body's own media type comes first; a body created with a null type falls back to
          // the request's media type.
          MediaType bodyMediaType = null;
          if (request.body != null) {
            bodyMediaType = ((RequestBody) request.body).mediaType;
          }
          if (bodyMediaType == null) {
            bodyMediaType = request.mediaType;
          }
          response2 = performRequest(connection, request, bodyMediaType);
          break;
        }
      // An unknown ordinal fails after the connection is opened but before anything is written.
      default:
        {
          throw new IOException("Unknown request method: " + request.method);
        }
    }
    return response2;
  }

  /**
   * Without a body, nothing is written and no Content-Type is set. Multipart bodies get a boundary
   * suffix on their content type. A write error becomes a RuntimeException, which performRequest
   * turns into an IOException.
   */
  public static void writeBody(
      HttpURLConnection connection, ApiRequest request, MediaType mediaType) {
    if (request.body != null) {
      connection.setDoOutput(true);
      connection.addRequestProperty(
          "Content-Type",
          mediaType == MediaType.MULTIPART_FORM
              ? mediaType.toString() + ";boundary=" + MULTIPART_BOUNDARY
              : mediaType.toString());
      try {
        OutputStream outputStream = connection.getOutputStream();
        RequestBody body = (RequestBody) request.body;
        outputStream.write(body.bytes, body.offset, body.length);
        IoUtils.closeQuietly(connection.getOutputStream());
      } catch (IOException ex) {
        MRGSLog.error("Error adding POST body", ex);
        throw new RuntimeException("Error adding POST body", ex);
      }
    }
  }

  public static Response2 performRequest(
      HttpURLConnection connection, ApiRequest request, MediaType mediaType) throws IOException {
    Response2 response2 = null;
    MRGSLog.vp("MRGSRestClient performRequest: " + connection.getURL());
    InputStream inputStream = null;
    try {
      writeBody(connection, request, mediaType);
      int responseCode = connection.getResponseCode();
      // HttpURLConnection returns -1 when the reply is not valid HTTP.
      if (responseCode == -1) {
        throw new IOException("Could not retrieve response code from HttpUrlConnection.");
      }
      Response2.ResponseBuilder responseBuilder = new Response2.ResponseBuilder();
      responseBuilder.request = request;
      responseBuilder.code = responseCode;
      responseBuilder.message = connection.getResponseMessage();
      // The entry with a null key, the status line, is skipped, and only the first value of a
      // repeated header is kept.
      Iterator headerIterator = connection.getHeaderFields().entrySet().iterator();
      while (headerIterator.hasNext()) {
        Map.Entry<String, List<String>> header =
            (Map.Entry<String, List<String>>) headerIterator.next();
        if (header.getKey() != null) {
          responseBuilder.headers.add(
              new Pair<String, String>(header.getKey(), header.getValue().get(0)));
        }
      }
      if (responseCode >= 200 && responseCode < 300) {
        inputStream = connection.getInputStream();
      } else {
        // Non-2xx bodies come from the error stream, which can be null. The empty string then
        // keeps the body non-null, as InterceptorChain requires.
        inputStream = connection.getErrorStream();
      }
      if (inputStream != null) {
        responseBuilder.body = readStream(inputStream);
      } else {
        responseBuilder.body = "";
      }
      response2 = responseBuilder.build();
    } catch (Throwable ex) {
      MRGSLog.error(ex.getMessage(), ex);
      throw new IOException(ex.getMessage(), ex);
    } finally {
      // Runs on success as well, so each connection is used for exactly one exchange.
      try {
        IoUtils.closeQuietly(inputStream);
        connection.disconnect();
      } catch (Exception ex2) {
        MRGSLog.error(ex2.getMessage(), ex2);
      }
    }
    return response2;
  }

  /**
   * Lines are joined without separators and then trimmed, so "a\nb\n" becomes "ab". The reader
   * uses the platform default charset. On a read error, the text gathered so far is returned.
   */
  public static String readStream(InputStream is) {
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    try {
      for (String line = br.readLine(); line != null; line = br.readLine()) {
        sb.append(line);
      }
    } catch (IOException ex) {
      Log.e("MRGService", ex.getMessage(), ex);
    } finally {
      IoUtils.closeQuietly(br);
      IoUtils.closeQuietly(is);
    }
    return sb.toString().trim();
  }

  /**
   * Fixed once when the class loads and shared by every request in the process, so a multipart
   * body must be built with this exact string.
   */
  public static final String MULTIPART_BOUNDARY = "mrgsclient-" + System.currentTimeMillis();
}
