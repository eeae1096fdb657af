/*
 * Builds the list of SDK switches once in the constructor, then fans each allow or prevent call
 * out to every entry in list order. IronSource is checked first. The rest come from the Adapters
 * enum in declaration order; each is created by reflection and kept only if its SDK class is
 * present. When IronSource is present, an SDK whose IronSource adapter class is found is left out,
 * except MyTarget, which is always considered.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;
import android.support.v4.media.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.s;

public class PrivacyMediator {
    private final static String TAG = PrivacyMediator.class.getSimpleName();

    /**
     * Filled only during construction. If it stays empty, allowShareData and preventShareData only
     * log their entry.
     */
    private List<PrivacyLibrary> privacies = new ArrayList<>();

    public PrivacyMediator(Activity activity) {
        PrivacyLibrary ironSource = new IronSourcePrivacy(activity);
        if (ironSource.isLibraryExists()) {
            privacies.add(ironSource);
        }
        prepareOtherPrivacyLibs(activity, ironSource.isLibraryExists());
    }


    public void allowShareData() {
        MRGSLog.function();
        // Every switch shown catches its own Throwable, so one failing SDK does not stop the later
        // ones.
        for (PrivacyLibrary privacy : privacies) {
            privacy.allowShareData();
        }
    }


    public void preventShareData() {
        MRGSLog.function();
        for (PrivacyLibrary privacy : privacies) {
            privacy.preventShareData();
        }
    }

    // SDKs already covered by an IronSource adapter are skipped
    private void prepareOtherPrivacyLibs(Activity activity, boolean isIronSourceExists) {
        for (Adapters test : Adapters.values()) {
            // MyTarget is created and kept when present without the adapter check, and unlike
            // other entries its absence is not logged.
            if (test == Adapters.MY_TARGET) { // MyTarget is always handled on its own
                PrivacyLibrary privacy = createPrivacyLib(test.privacyClass, activity);
                if (privacy != null && privacy.isLibraryExists()) {
                    privacies.add(privacy);
                }
                continue;
            }
            if (isIronSourceExists) {
                // Only consulted when IronSource itself was found; otherwise every present SDK
                // gets its own switch.
                boolean isIronSourceAdapterExists = isIronSourceAdapterExists(test.name);
                if (isIronSourceAdapterExists) {
                    MRGSLog.vp(TAG + " skip creation PrivacyLibrary " + test.privacyClass.getName());
                    continue;
                }
            }
            PrivacyLibrary privacy = createPrivacyLib(test.privacyClass, activity);
            // Null means reflection failed, which createPrivacyLib has already logged as an error.
            if (privacy != null) {
                if (privacy.isLibraryExists()) {
                    privacies.add(privacy);
                } else {
                    MRGSLog.vp(TAG + " " + test.name + " not found");
                }
            }
        }
    }

    private boolean isIronSourceAdapterExists(String adapter) {
        final String IRON_SACE_ADAPTER_PRFIX = "com.ironsource.adapters.";
        // Lower-cases the enum name with the English locale for the package part and keeps it
        // as-is before "Adapter"; for example, "AppLovin" gives
        // com.ironsource.adapters.applovin.AppLovinAdapter.
        String name = IRON_SACE_ADAPTER_PRFIX + adapter.toLowerCase(Locale.ENGLISH) + "." + adapter + "Adapter";
        boolean isIronSourceAdapterExists = s.b(name);
        MRGSLog.vp(TAG + " IronSourceAdapter " + (isIronSourceAdapterExists ? " FOUND: " : " NOT FOUND: ") + name);
        return isIronSourceAdapterExists;
    }

    private PrivacyLibrary createPrivacyLib(Class<? extends BasePrivacy> privacyClass, Activity activity) {
        PrivacyLibrary lib = null;
        try {
            Class<?>[] argTypes = {Activity.class};
            Object[] args = {activity};
            // Needs the switch class to declare a constructor taking exactly one Activity. Any
            // Exception from lookup, instantiation or the cast is logged, and null is returned.
            lib = (PrivacyLibrary) privacyClass.getDeclaredConstructor(argTypes).newInstance(args);
            MRGSLog.vp(TAG + " PrivacyLibrary CREATED: " + privacyClass.getName());

        } catch (Exception e) {
            MRGSLog.error(TAG, e);
        }
        return lib;
    }


    /**
     * Each entry pairs the name used for logging and for the IronSource adapter lookup with its
     * switch class. Declaration order sets the call order after IronSource.
     */
    public enum Adapters {
        AD_MOB("AdMob", AdMobilePrivacy.class),
        APP_LOVIN("AppLovin", AppLovinPrivacy.class),
        APPS_FLYER("AppsFlyer", AppsFlyerPrivacy.class),
        CHARTBOOST("Chartboost", ChartboostPrivacy.class),
        FACEBOOK("Facebook", FacebookPrivacy.class),
        FIREBASE_ANALYTICS("FirebaseAnalytics", FirebaseAnalyticsPrivacy.class),
        FLURRY("Flurry", FlurryPrivacy.class),
        FYBER("Fyber", FyberPrivacy.class),
        MINTEGRAL("Mintegral", MintegralPrivacy.class),
        MY_TARGET("MyTarget", MyTargetPrivacy.class),
        TAPJOY("Tapjoy", TapJoyPrivacy.class),
        UNITY_ADS("UnityAds", UnityAdsPrivacy.class),
        VUNGLE("Vungle", VunglePrivacy.class),
        ;

        public Class<? extends BasePrivacy> privacyClass;
        public String name;

        Adapters(String name, Class<? extends BasePrivacy> privacyClass) {
            this.name = name;
            this.privacyClass = privacyClass;
        }
    }
}
