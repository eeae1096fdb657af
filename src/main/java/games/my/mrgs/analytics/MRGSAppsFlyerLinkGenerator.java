/*
 * Wraps the AppsFlyer invite link builder behind MRGS types. A static factory creates it from a
 * context, each setter configures the wrapped builder and returns this for chaining, and the link
 * is produced either directly or through a callback adapted by ResponseListenerAdapter. All state
 * lives in the wrapped builder.
 */
package games.my.mrgs.analytics;

import android.content.Context;

import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.Map;

public final class MRGSAppsFlyerLinkGenerator {

    public final LinkGenerator linkGenerator;

    public MRGSAppsFlyerLinkGenerator(LinkGenerator linkGenerator) {
        this.linkGenerator = linkGenerator;
    }

    /**
     * Starting point for callers; ShareInviteHelper creates the wrapped builder for the given
     * context.
     */
    public static MRGSAppsFlyerLinkGenerator generateInviteUrl(Context context) {
        return new MRGSAppsFlyerLinkGenerator(ShareInviteHelper.generateInviteUrl(context));
    }

    /**
     * Each setter changes the shared wrapped builder, so values set earlier carry into every later
     * generateLink call on this object.
     */
    public MRGSAppsFlyerLinkGenerator addParameter(String key, String val) {
        linkGenerator.addParameter(key, val);
        return this;
    }

    /**
     * Adds every entry of the map in one call.
     */
    public MRGSAppsFlyerLinkGenerator addParameters(Map<String, String> parameters) {
        linkGenerator.addParameters(parameters);
        return this;
    }

    /**
     * Returns the link for the current settings directly, unlike the callback overload below.
     */
    public String generateLink() {
        return linkGenerator.generateLink();
    }

    public MRGSAppsFlyerLinkGenerator setBaseDeeplink(String baseDeeplink) {
        linkGenerator.setBaseDeeplink(baseDeeplink);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setBrandDomain(String brandDomain) {
        linkGenerator.setBrandDomain(brandDomain);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setCampaign(String campaign) {
        linkGenerator.setCampaign(campaign);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setChannel(String channel) {
        linkGenerator.setChannel(channel);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setDeeplinkPath(String deeplinkPath) {
        linkGenerator.setDeeplinkPath(deeplinkPath);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        linkGenerator.setReferrerCustomerId(referrerCustomerId);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setReferrerImageURL(String referrerImageURL) {
        linkGenerator.setReferrerImageURL(referrerImageURL);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setReferrerName(String referrerName) {
        linkGenerator.setReferrerName(referrerName);
        return this;
    }

    public MRGSAppsFlyerLinkGenerator setReferrerUID(String referrerUID) {
        linkGenerator.setReferrerUID(referrerUID);
        return this;
    }

    /**
     * Asynchronous variant: the link or an error string arrives later on the given listener,
     * wrapped so the AppsFlyer callback type stays internal.
     */
    public void generateLink(Context context, ResponseListener listener) {
        linkGenerator.generateLink(context, new ResponseListenerAdapter(listener));
    }

    /**
     * MRGS callback for the asynchronous link; onResponse receives the link and onResponseError
     * receives a message.
     */
    public interface ResponseListener {

        void onResponse(String s);

        void onResponseError(String s);
    }
}
