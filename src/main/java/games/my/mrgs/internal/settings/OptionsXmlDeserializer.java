/*
 * Reads the "Options" element of the MRGService.xml configuration into an MRGServiceParams.
 * deserialize collects each child element's name and text into a map; parseDate then removes the
 * known keys one by one, converting them with fallback values, and whatever stays in the map is
 * reported as unknown through the integration check and a warning. The platform entry is
 * mandatory, while the app id and secret come from the constructor rather than the XML.
 */
package games.my.mrgs.internal.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OptionsXmlDeserializer extends XmlDeserializer<MRGServiceParams> {

    private static final String CONFIG_TAG_OPTIONS = "Options";

    private static final String J_DEBUG = "debug";
    private static final String J_PLATFORM = "platform";
    private static final String J_TEST_DEVICE = "testDevice";
    private static final String J_CRASH_REPORTS = "crashReports";
    private static final String J_PUSH_ICON = "pushIcon";
    private static final String J_PUSH_LARGE_ICON = "pushLargeIcon";
    private static final String J_DEFERRED_PUSH_START = "deferredPushStart";
    private static final String J_CLEAR_NOTIFICATION_TRAY_ENABLED = "clearNotificationTray";
    private static final String J_BILLING_SUBSTITUTION = "billingSubstitution";
    private static final String J_USER_ANONYMIZATION = "userAnonymization";
    private static final String J_UTM_SOURCE = "utmSource";
    private static final String J_AUTOMATIC_PAYMENT_TRACKING = "automaticPaymentTracking";
    private static final String J_BILLING_VERSION_AT_FIRST_RUN = "billingVersionAtFirstRun";
    /**
     * Passed unchanged to MRGServiceParams.init alongside the parsed platform.
     */
    private final String appId;
    private final String appSecret;

    @VisibleForTesting
    public OptionsXmlDeserializer(@NonNull String appId, @NonNull String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @NonNull
    public static OptionsXmlDeserializer newInstance(
            @NonNull String appId,
            @NonNull String appSecret) {
        return new OptionsXmlDeserializer(appId, appSecret);
    }

    @Nullable
    private MRGSPlatform readPlatform(@Nullable String platformStr) {
        // Null or empty text yields null, which parseDate turns into an exception.
        if (!MRGSStringUtils.isNotEmpty(platformStr)) {
            return null;
        }
        for (MRGSPlatform p : MRGSPlatform.values()) {
            // Case-insensitive match against each platform's name; the first match in declaration
            // order wins.
            if (p.platformName.equalsIgnoreCase(platformStr)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public MRGServiceParams deserialize(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
        final Map<String, String> map = new HashMap<>();
        // Throws XmlPullParserException unless the parser is positioned on the opening Options
        // tag.
        parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG_OPTIONS);
        // Stops at the first END_TAG that next() reaches, or earlier at END_DOCUMENT or at another
        // element named Options.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (CONFIG_TAG_OPTIONS.equals(parser.getName())
                    || parser.getEventType() == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            // Text, whitespace and other events between children are skipped.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String pName = parser.getName();
            String pValue = readString(parser, pName);
            // A repeated element name overwrites the earlier value, so the last one wins.
            map.put(pName, pValue);
        }
        // The parser must end on the closing Options tag, otherwise an exception is thrown.
        parser.require(XmlPullParser.END_TAG, null, CONFIG_TAG_OPTIONS);

        MRGServiceParams params = parseDate(map);

        // Known keys were removed by parseDate, so leftovers are unrecognised names; for example
        // an extra child foo with text 1 gives unknown "Options" params: {foo=1}. They are
        // reported but do not fail parsing.
        if (!map.isEmpty()) {
            String msg = "unknown \"Options\" params: " + map.toString();
            MRGSIntegrationCheck.getInstance().addProblems("MRGService.xml", msg);
            MRGSLog.warning("MRGService.xml " + msg);
        }
        return params;
    }

    @NonNull
    private MRGServiceParams parseDate(@NonNull Map<String, String> map) {
        // Platform is removed and checked first; a missing or unmatched value throws
        // IllegalArgumentException that quotes the raw text.
        String platformStr = map.remove(J_PLATFORM);
        MRGSPlatform platform = readPlatform(platformStr);
        if (platform == null) {
            throw new IllegalArgumentException("Couldn't read \"platform\": "+platformStr+
                    " from \"Options\" section of MRGService.xml config");
        }
        MRGServiceParams params = MRGServiceParams.init(appId, appSecret, platform);
        // The second argument to readBoolean and readInt is the fallback value: most flags fall
        // back to false, string options stay null when absent.
        params.setDebuggable(readBoolean(map.remove(J_DEBUG), false));
        params.setTestDevice(readBoolean(map.remove(J_TEST_DEVICE), false));
        params.setCrashReportEnabled(readBoolean(map.remove(J_CRASH_REPORTS), false));
        params.setPushIcon(map.remove(J_PUSH_ICON));
        params.setPushIconLarge(map.remove(J_PUSH_LARGE_ICON));
        params.setDeferredPushStart(readBoolean(map.remove(J_DEFERRED_PUSH_START), false));
        // Unlike most flags, clearing the notification tray falls back to true, as does automatic
        // payment tracking below, and the billing version falls back to 1.
        params.setClearNotificationTrayEnabled(readBoolean(map.remove(J_CLEAR_NOTIFICATION_TRAY_ENABLED), true));
        params.setBillingSubstitution(map.remove(J_BILLING_SUBSTITUTION));
        params.setUserAnonymizationEnabled(readBoolean(map.remove(J_USER_ANONYMIZATION), false));
        params.setUtmSource(map.remove(J_UTM_SOURCE));
        params.setAutomaticPaymentTracking(readBoolean(map.remove(J_AUTOMATIC_PAYMENT_TRACKING), true));
        params.setBillingVersionAtFirstRun(readInt(map.remove(J_BILLING_VERSION_AT_FIRST_RUN), 1));
        return params;
    }
}
