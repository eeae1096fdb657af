/*
 * Collects one PrivacyLibrary for each external SDK that is present and forwards allow and prevent
 * requests to all of them. The constructor registers the IronSource wrapper first, then walks the
 * Adapters enum in declaration order, so notifications follow that order. When IronSource is
 * present, an SDK is skipped if IronSource has its own adapter class for it. Each request also
 * writes the IAB US Privacy string to the default shared preferences before the libraries are
 * notified.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PrivacyMediator {

    private static final String TAG = PrivacyMediator.class.getSimpleName();
    /**
     * Filled only in the constructor; later calls just iterate it.
     */
    private List<PrivacyLibrary> privacies = new ArrayList<>();

    public PrivacyMediator(@NonNull Context context) {
        PrivacyLibrary ironSourcePrivacy = new IronSourcePrivacy((Activity) context);
        if (ironSourcePrivacy.isLibraryExists()) {
            privacies.add(ironSourcePrivacy);
        }
        // isLibraryExists is evaluated a second time here rather than reusing the earlier result.
        prepareOtherPrivacyLibs(context, ironSourcePrivacy.isLibraryExists());
    }

    /**
     * The name is used to build the IronSource adapter class path, so entries that share a name
     * share one adapter check. Each entry is still created, and kept only if its own
     * isLibraryExists is true.
     */
    public enum Adapters {
        AD_MOB(AdMobilePrivacy.class, "AdMob"),
        APP_LOVIN(AppLovinPrivacy.class, "AppLovin"),
        APPS_FLYER(AppsFlyerPrivacy.class, "AppsFlyer"),
        CHARTBOOST_V8(ChartboostPrivacyV8.class, "Chartboost"),
        FIREBASE_ANALYTICS(FirebaseAnalyticsPrivacy.class, "FirebaseAnalytics"),
        MINTEGRAL(MintegralPrivacy.class, "Mintegral"),
        VUNGLE_V6(VunglePrivacyV6.class, "Vungle");

        final String name;
        final Class<? extends PrivacyLibrary> privacyClass;

        Adapters(Class<? extends PrivacyLibrary> adapterClass, String adapterName) {
            this.name = adapterName;
            this.privacyClass = adapterClass;
        }
    }

    @Nullable
    private PrivacyLibrary createPrivacyLib(@NonNull Class<? extends PrivacyLibrary> clazz, @NonNull Context context) {
        PrivacyLibrary privacy = null;
        try {
            Class<?>[] classTypes = new Class[]{Activity.class};
            Object[] objects = {context};
            // Each wrapper must declare a constructor taking exactly an Activity;
            // getDeclaredConstructor finds it even though the wrapper classes are package-private.
            Constructor<? extends PrivacyLibrary> constructor = clazz.getDeclaredConstructor(classTypes);

            privacy = constructor.newInstance(objects);

            MRGSLog.d(TAG + " PrivacyLibrary CREATED: " + clazz.getName());
        } catch (Exception e) {
            // Any failure during creation is logged and yields null, which the caller skips.
            MRGSLog.error(TAG, e);
        }
        return privacy;
    }

    private boolean isIronSourceAdapterExists(@NonNull String adapterName) {
        String uniqueAdapterPath = "com.ironsource.adapters.";
        // Example: "AppLovin" becomes com.ironsource.adapters.applovin.AppLovinAdapter.
        // Locale.ENGLISH keeps the lowercasing independent of the device locale.
        String adapterPackagePath = adapterName.toLowerCase(Locale.ENGLISH) + ".";
        String adapterClass = adapterName + "Adapter";
        String adapterFullPath = uniqueAdapterPath + adapterPackagePath + adapterClass;
        boolean result = MRGSReflection.isClassExists(adapterFullPath);
        MRGSLog.d(TAG + " IronSourceAdapter " + (result ? " FOUND: " : " NOT FOUND: ") + adapterFullPath);
        return result;
    }

    private void prepareOtherPrivacyLibs(@NonNull Context context, boolean isIronSourceExists) {
        for (Adapters loopAdapter : Adapters.values()) {
            if (!isIronSourceExists || !isIronSourceAdapterExists(loopAdapter.name)) {
                PrivacyLibrary privacy = createPrivacyLib(loopAdapter.privacyClass, context);
                if (privacy != null) {
                    if (privacy.isLibraryExists()) {
                        privacies.add(privacy);
                    } else {
                        MRGSLog.d(TAG + " " + loopAdapter.name + " not found");
                    }
                }
            } else {
                MRGSLog.d(TAG + " skip creation PrivacyLibrary " + loopAdapter.privacyClass.getName());
            }
        }
    }

    public void allowShareData(@NonNull Context context) {
        MRGSLog.function();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("IABUSPrivacy_String", "1YN-")
                .apply();
        // The shown wrappers catch their own Throwables, so one failing SDK does not stop the
        // rest.
        for (PrivacyLibrary privacy : privacies) {
            privacy.allowShareData();
        }
    }

    public void preventShareData(@NonNull Context context) {
        MRGSLog.function();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("IABUSPrivacy_String", "1YY-")
                .apply();
        for (PrivacyLibrary privacy : privacies) {
            privacy.preventShareData();
        }
    }
}
