/*
 * Passes the choice to IronSource as the metadata key "do_not_sell" with a string value: "false"
 * for allow and "true" for prevent. The mediator builds this switch first. When IronSource is
 * present, it leaves out other SDKs that have an IronSource adapter, so for those SDKs this
 * metadata is the only signal sent from this package.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

class IronSourcePrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.ironsource.mediationsdk.IronSource";

    public IronSourcePrivacy(Activity activity) {
        super(activity);
    }

    private static final String DO_NOT_SELL = "do_not_sell";

    @Override
    public void allowShareData() {
        try {
            IronSource.setMetaData(DO_NOT_SELL, "false");
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            IronSource.setMetaData(DO_NOT_SELL, "true");
            logSuccessCall(false);
        } catch (Throwable th) {
            logFailedCall(false, th);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }


}
