/*
 * Reads the ExternalSDK section into a map from each child element name to a JSON object of that
 * element's trimmed attributes.
 */
package games.my.mrgs.internal.settings;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ExternalSdkParser extends XmlDeserializer {

  public static HashMap parseExternalSdkSettings(final XmlPullParser parser) throws IOException, XmlPullParserException, JSONException {
    final HashMap<String, JSONObject> externalSdkSettings = new HashMap<>();
    parser.require(XmlPullParser.START_TAG, null, "ExternalSDK");
    // The loop ends at the first end tag; because each child's own end tag is consumed inside the
    // body, that is the section's end. Text and whitespace events are skipped.
    while (!(parser.next() == XmlPullParser.END_TAG || "ExternalSDK".equals(parser.getName()) || parser.getEventType() == XmlPullParser.END_DOCUMENT)) {
      if (parser.getEventType() == XmlPullParser.START_TAG) {
        final String simpleName = parser.getName();
        final String name = parser.getName();
        final JSONObject options = new JSONObject();
        parser.require(XmlPullParser.START_TAG, null, name);
        final int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; ++i) {
          final String attrName = parser.getAttributeName(i);
          final String attrValue = parser.getAttributeValue(i);
          options.putOpt(attrName.trim(), attrValue.trim());
        }
        // Children must be empty: nested elements or text make the require below throw, aborting
        // the whole parse.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, name);
        // A repeated element name replaces the earlier entry.
        externalSdkSettings.put(simpleName, options);
      }
    }
    parser.require(XmlPullParser.END_TAG, null, "ExternalSDK");
    return externalSdkSettings;
  }

}
