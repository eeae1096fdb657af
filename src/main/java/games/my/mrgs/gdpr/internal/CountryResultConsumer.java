/*
 * Decides, once the country is known, whether the GDPR agreement dialog is shown. A null result
 * (unknown country) and a country that isEU accepts both show it. Any other country skips it and
 * reports false to the delegate when one is set. A non-null country code is also stored on the
 * GDPR implementation.
 */
package games.my.mrgs.gdpr.internal;

import android.app.Activity;

import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.utils.optional.Consumer;

public final class CountryResultConsumer implements Consumer {

    public final MRGSGDPRImpl gdprImpl;

    public final Activity activity;

    public final String appId;

    public CountryResultConsumer(MRGSGDPRImpl gdprImpl, Activity activity, String appId) {
        this.gdprImpl = gdprImpl;
        this.activity = activity;
        this.appId = appId;
    }

    @Override
    public final void accept(Object res) {
        Country result = (Country) res;
        if (result != null) {
            gdprImpl.country = result.country;
            if (MRGSGDPRImpl.isEU(gdprImpl.country)) {
                gdprImpl.showAgreementDialog(activity, appId);
            } else {
                if (gdprImpl.delegate != null) {
                    gdprImpl.delegate.userHasAcceptedGDPR(false);
                }
            }
        } else {
            gdprImpl.showAgreementDialog(activity, appId);
        }
    }
}
