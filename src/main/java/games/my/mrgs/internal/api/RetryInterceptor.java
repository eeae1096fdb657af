/*
 * Adds a User-Agent header and a random "mrgs-request-unique-id" header, then sends the request
 * down the chain. While the status is not 200, 400 or 404, it retries up to three times after
 * growing delays. Each retry swaps in a new unique id and adds headers that name the previous id
 * and its failure. It returns the last response, whatever its code.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.utils.Pair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class RetryInterceptor implements Interceptor {

  public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(3);

  private static final int MAX_ATTEMPTS = 3;

  @Override
  public final Response2 intercept(InterceptorChain chain) throws IOException {
    ApiRequest request = chain.request;
    // Each change goes through a copying builder, so the chain's original header list is never
    // modified.
    ApiRequest.Builder userAgentBuilder = new ApiRequest.Builder(request);
    userAgentBuilder.addHeader("User-Agent", "MRGSHTTPRequest");
    request = userAgentBuilder.build();
    ApiRequest.Builder uniqueIdBuilder = new ApiRequest.Builder(request);
    uniqueIdBuilder.addHeader("mrgs-request-unique-id", EncryptionUtils.generateRandomHash());
    request = uniqueIdBuilder.build();
    Response2 response = chain.proceed(request);
    // At most four sends happen: the first plus three retries. For example, four 500 responses in
    // a row return the fourth 500.
    for (int attempt = 0; attempt < MAX_ATTEMPTS && !isSucceed(response); ++attempt) {
      try {
        // Waits grow linearly (3 s, 6 s, 9 s), so at most 18 s is spent sleeping. An interrupt
        // stops the retries, keeps the interrupt status and returns the last response.
        Thread.sleep(RETRY_DELAY_MS * (attempt + 1));
      } catch (InterruptedException ignore) {
        Thread.currentThread().interrupt();
        break;
      }
      Pair<String, String> previousUniqueIdHeader = null;
      for (Pair<String, String> header : request.headers) {
        if (header.first.equals("mrgs-request-unique-id")) {
          previousUniqueIdHeader = header;
          break;
        }
      }
      if (previousUniqueIdHeader != null) {
        // This list belongs to a request this method built, not the one it received.
        request.headers.remove(previousUniqueIdHeader);
      }
      String previousRequestFailReason = "code: " + response.code + " message: " + response.message;
      ApiRequest.Builder retryBuilder = new ApiRequest.Builder(request);
      retryBuilder.addHeader("mrgs-request-unique-id", EncryptionUtils.generateRandomHash());
      // Earlier previous-id and fail-reason headers are copied forward, so on the second retry
      // each of those keys appears twice.
      retryBuilder.addHeader(
          "mrgs-previous-request-identifier",
          previousUniqueIdHeader != null ? previousUniqueIdHeader.second : "");
      retryBuilder.addHeader("mrgs-previous-request-fail-reason", previousRequestFailReason);
      request = retryBuilder.build();
      response = chain.proceed(request);
    }
    return response;
  }

  /**
   * 400 and 404 end the retries like a success. An IOException from proceed is not caught and
   * stops the loop by propagating.
   */
  private static boolean isSucceed(Response2 response) {
    return response.code == 200 || response.code == 400 || response.code == 404;
  }
}
