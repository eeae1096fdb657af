package ru.pelraro.mrgservice.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.Map;

/**
 * This is a wrapper for AppsFlyer InviteGenerator.
 *
 * @see ShareInviteHelper
 */
public final class MRGSAppsFlyerLinkGenerator {

    /**
     * Every builder method forwards to this object and returns this, so calls can be chained and
     * all link state lives in the wrapped generator.
     */
    public final LinkGenerator linkGenerator;

    public interface ResponseListener {
        void onResponse(final String responseString);
        void onResponseError(final String error);
    }

    /**
     * Creates an URL generator for inviting other user via AppsFlyer
     *
     * @param context Context of current activity
     *
     * @see ShareInviteHelper
     */
    @NonNull
    public static MRGSAppsFlyerLinkGenerator generateInviteUrl(Context context) {
        // Starts from AppsFlyer's invite generator for the given context. Later builder calls
        // modify that same generator instead of creating new ones.
        return new MRGSAppsFlyerLinkGenerator(ShareInviteHelper.generateInviteUrl(context));
    }

    public MRGSAppsFlyerLinkGenerator(@NonNull LinkGenerator linkGenerator) {
        this.linkGenerator = linkGenerator;
    }

    /**
     * Adds a custom parameter to the URL
     * @param key Key
     * @param value Corresponding value
     * @return This link generator
     */
    @NonNull
    public MRGSAppsFlyerLinkGenerator addParameter(String key, String value) {
        // This wrapper keeps no copy of parameters, so generateLink sees whatever the wrapped
        // generator holds at that moment.
        linkGenerator.addParameter(key, value);
        return this;
    }

    /**
     * Adds a map of custom parameters to the URL
     * @param params Parameters in form of a map of key/value
     * @return This link generator
     */
    @NonNull
    public MRGSAppsFlyerLinkGenerator addParameters(@NonNull Map<String,String> params) {
        // The map is handed on as is; the wrapper neither checks nor copies its entries.
        linkGenerator.addParameters(params);
        return this;
    }

    /**
     * Generates an URL
     *
     * @return String with the generated Url
     */
    public String generateLink() {
        return linkGenerator.generateLink();
    }

    /**
     * Sets the base deeplink
     *
     * @see #setDeeplinkPath(String)
     */
    public MRGSAppsFlyerLinkGenerator setBaseDeeplink(String deeplink) {
        linkGenerator.setBaseDeeplink(deeplink);
        return this;
    }

    /**
     * Sets the brand or product domain name
     */
    public MRGSAppsFlyerLinkGenerator setBrandDomain(String domain) {
        linkGenerator.setBrandDomain(domain);
        return this;
    }

    /**
     * Sets the campaign name for the invites
     */
    public MRGSAppsFlyerLinkGenerator setCampaign(String campaign) {
        linkGenerator.setCampaign(campaign);
        return this;
    }

    /**
     * Sets the channel, for example "Facebook" or "Twitter"
     */
    public MRGSAppsFlyerLinkGenerator setChannel(String channel) {
        linkGenerator.setChannel(channel);
        return this;
    }

    /**
     * Sets the relative deeplink path pointing to a specific in-app page
     *
     * @see #setBaseDeeplink(String)
     */
    public MRGSAppsFlyerLinkGenerator setDeeplinkPath(String path) {
        linkGenerator.setDeeplinkPath(path);
        return this;
    }

    /**
     * Sets the customer id of the user who initiates the invite
     */
    public MRGSAppsFlyerLinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        linkGenerator.setReferrerCustomerId(referrerCustomerId);
        return this;
    }

    /**
     * Sets the referrer image link
     */
    public MRGSAppsFlyerLinkGenerator setReferrerImageURL(String imageUrl) {
        linkGenerator.setReferrerImageURL(imageUrl);
        return this;
    }

    /**
     * Sets the referrer user name
     */
    public MRGSAppsFlyerLinkGenerator setReferrerName(String name) {
        linkGenerator.setReferrerName(name);
        return this;
    }

    /**
     * Sets the referrer UID
     */
    public MRGSAppsFlyerLinkGenerator setReferrerUID(String uid) {
        linkGenerator.setReferrerUID(uid);
        return this;
    }

    /**
     * Generates an URL for inviting other user via AppsFlyer and passes it to the listener
     *
     * @param context Context of current activity
     * @param listener The listener which receives the result
     *
     * @see #generateLink()
     */
    public void generateLink(Context context, ResponseListener listener) {
        // Asynchronous form: the result arrives on the listener, not as a return value. The
        // listener must not be null, because the adapter calls it without a check.
        linkGenerator.generateLink(context, new ResponseListenerAdapter(listener));
    }
}
