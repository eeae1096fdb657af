package games.my.mrgs.internal.settings;

/**
 * Base of the MRGService.xml section parsers: the value conversions they share.
 */
public abstract class XmlDeserializer {

  /**
   * "true" (any case) and "1" are true; anything else, null included, is false.
   */
  public static boolean readBoolean(final String value) {
    if (value == null) {
      return false;
    }
    final String text = value.trim();
    return "true".equalsIgnoreCase(text) || "1".equals(text);
  }
}
