/*
 * Sets the Mintegral do-not-track flag by reflection: the SDK object comes from the static
 * getMIntegralSDK factory method, then setDoNotTrackStatus is called on it. The flag is inverted
 * relative to the method names, false to allow sharing and true to prevent it. Any failure,
 * including a missing SDK class, is logged through logFailedCall.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSReflection;

class MintegralPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS       = "com.mintegral.msdk.MIntegralSDK";
    private static final String MINTEGRAL_FACTORY_CLASS = "com.mintegral.msdk.out.MIntegralSDKFactory";

    public MintegralPrivacy(@NonNull Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            Object instance = MRGSReflection.invokeStaticMethodWithResult(MINTEGRAL_FACTORY_CLASS, "getMIntegralSDK");
            // The parameter type is the primitive boolean.class, so the lookup matches a
            // setDoNotTrackStatus(boolean) method, not one taking Boolean.
            MRGSReflection.invokeDynamicMethod(instance, "setDoNotTrackStatus", new Class<?>[]{boolean.class}, false);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Object instance = MRGSReflection.invokeStaticMethodWithResult(MINTEGRAL_FACTORY_CLASS, "getMIntegralSDK");
            MRGSReflection.invokeDynamicMethod(instance, "setDoNotTrackStatus", new Class<?>[]{boolean.class}, true);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

}
