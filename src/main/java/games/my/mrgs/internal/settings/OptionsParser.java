/*
 * Parses the Options section into service parameters. Each child element becomes a
 * name-to-trimmed-text entry; known keys are then removed one by one and applied to params built
 * from the constructor's app id and secret. Only platform is required. Keys left over are reported
 * as an SDK problem and logged as a warning but do not fail the parse.
 */
package games.my.mrgs.internal.settings;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.IntegrationLocator;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class OptionsParser extends XmlDeserializer {

  public final String appId;
  public final String appSecret;

  public OptionsParser(final String appId, final String appSecret) {
    this.appId = appId;
    this.appSecret = appSecret;
  }

  public final MRGServiceParams parseOptions(final XmlPullParser parser) throws IOException, XmlPullParserException {
    final HashMap<String, String> parsedValues = new HashMap<>();
    parser.require(2, null, "Options");
    // 3 is END_TAG and 1 is END_DOCUMENT in XmlPullParser; the loop stops at the first end tag,
    // which is the section's end.
    while (!(parser.next() == 3 || "Options".equals(parser.getName()) || parser.getEventType() == 1)) {
      if (parser.getEventType() == 2) {
        final String name = parser.getName();
        parser.require(2, null, name);
        final String value;
        // 4 is TEXT; an element without text, e.g. an empty pushIcon, yields "".
        if (parser.next() == 4) {
          value = parser.getText();
          parser.nextTag();
        } else {
          value = "";
        }
        parser.require(3, null, name);
        parsedValues.put(name, value.trim());
      }
    }
    parser.require(3, null, "Options");
    MRGSPlatform platform = null;
    final String platformStr = parsedValues.remove("platform");
    if (MRGSStringUtils.isNotEmpty(platformStr)) {
      for (final MRGSPlatform p : MRGSPlatform.values()) {
        // Takes the first enum value whose platformName matches ignoring case.
        if (p.platformName.equalsIgnoreCase(platformStr)) {
          platform = p;
          break;
        }
      }
    }
    if (platform == null) {
      // Reached when platform is missing, empty or matches no enum value.
      throw new IllegalArgumentException("Couldn't read \"platform\": " + platformStr + " from \"Options\" section of MRGService.xml config");
    } else {
      final MRGServiceParams params = MRGServiceParams.init(appId, appSecret, platform);
      params.setDebuggable(readBoolean(parsedValues.remove("debug")));
      params.setTestDevice(readBoolean(parsedValues.remove("testDevice")));
      params.setCrashReportEnabled(readBoolean(parsedValues.remove("crashReports")));
      params.setPushIcon(parsedValues.remove("pushIcon"));
      params.setPushIconLarge(parsedValues.remove("pushLargeIcon"));
      params.setDeferredPushStart(readBoolean(parsedValues.remove("deferredPushStart")));
      params.setBillingSubstitution(parsedValues.remove("billingSubstitution"));
      params.setUtmSource(parsedValues.remove("utmSource"));
      // Because each known key was removed above, only unrecognised names remain here.
      if (!parsedValues.isEmpty()) {
        final String cause = "unknown \"Options\" params: " + parsedValues.toString();
        IntegrationLocator.getInstance().addSdkProblem("MRGService.xml", cause);
        MRGSLog.warning("MRGService.xml " + cause);
      }
      return params;
    }
  }

}
