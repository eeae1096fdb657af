/*
 * Immutable snapshot of a project's remote configuration, filled from a JSONObject in the
 * constructor. Every key is read with an opt getter, so missing or non-convertible values fall
 * back to empty strings, zero, false or the given defaults instead of throwing. A nested showcase
 * object becomes a ShowcaseConfig, and the whole input is kept as text in originalJson.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * GameConfig contains the project config data parsed from JSON
 */
@SuppressWarnings("unused")
final public class GameConfig {

    @NonNull
    final public String bundleId;
    @NonNull
    final public String externId;

    @NonNull
    final public String originalJson;

    public final int gdprDate;
    public final int gdprVersion;
    public final boolean shouldUseLocaleForPortal;

    public final int platformNum;

    @NonNull
    final public String platformTitle;
    final public boolean testProject;
    @Nullable
    final public ShowcaseConfig showcaseConfig;

    public GameConfig(@NonNull JSONObject json) {

        bundleId = json.optString("bundleId");
        externId = json.optString("externId");
        // Both GDPR fields use the same numeric default when their key is absent.
        gdprDate = json.optInt("gdprDate", 1591736400);
        gdprVersion = json.optInt("gdprVersion", 1591736400);
        // Only the integer 1 enables this flag; 0, 2 or a missing key all give false.
        shouldUseLocaleForPortal = json.optInt("mygamesLocale") == 1;
        platformNum = json.optInt("platformNum");
        platformTitle = json.optString("platformTitle");
        testProject = json.optBoolean("testProject");
        // Null when showcase is absent or is not a JSON object, which leaves showcaseConfig null.
        final JSONObject showcase = json.optJSONObject("showcase");
        if (showcase != null) {
            showcaseConfig = new ShowcaseConfig(showcase);
        } else {
            showcaseConfig = null;
        }

        // Serialised again from the parsed object, so key order and whitespace may differ from the
        // text that was received.
        originalJson = json.toString();

    }

    @NonNull
    @Override
    public String toString() {
        // Labelled MRGSConfig and includes originalJson in full, so the output grows with the size
        // of the config.
        return "MRGSConfig{" +
                "bundleId='" + bundleId + '\'' +
                ", externId='" + externId + '\'' +
                ", gdprDate=" + gdprDate +
                ", gdprVersion=" + gdprVersion +
                ", shouldUseLocaleForPortal=" + shouldUseLocaleForPortal +
                ", platformNum=" + platformNum +
                ", platformTitle='" + platformTitle + '\'' +
                ", isTestProject=" + testProject +
                ", showcaseConfig=" + showcaseConfig +
                ", originalJson='" + originalJson + '\'' +
                '}';
    }
}
