/*
 * Holds a body's bytes, their length and media type, with offset fixed at 0. It extends
 * RequestBodies, so the factory methods can also be called through this class. The array is stored
 * as given.
 */
package games.my.mrgs.internal.api;

public final class RequestBody extends ApiRequest.RequestBodies {
  public final MediaType mediaType;
  public final int length;
  public final byte[] bytes;
  public final int offset;

  public RequestBody(int length, MediaType mediaType, byte[] bytes) {
    this.mediaType = mediaType;
    this.length = length;
    this.bytes = bytes;
    this.offset = 0;
  }
}
