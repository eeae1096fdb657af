/*
 * Connects the GDPR component to the service's module lifecycle. `initialize` stores the shared
 * `MRGSGDPR` instance; then app start sends the stored GDPR statistics, an activity resume
 * refreshes the CCPA region, and the game config's agreement version goes to its version handler.
 * Until `initialize` has run, those callbacks do nothing.
 */
package games.my.mrgs.gdpr.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.ccpa.CcpaController;
import games.my.mrgs.ccpa.internal.DefaultCcpaController;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.ConfigHolder;
import games.my.mrgs.internal.config.GameConfig;
import games.my.mrgs.internal.MRGSModules;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
final class MRGSGDPRModule extends MRGSLifecycleModule implements ConfigHolder.ConfigListener {

    /**
     * Null until `init` runs; the lifecycle methods check it before they forward a call.
     */
    @VisibleForTesting
    @Nullable
    public MRGSGDPRImpl gdpr;

    public MRGSGDPRModule() {}

    @NonNull
    public final String getBuild() {
        return String.valueOf(11417);
    }

    @NonNull
    @Override
    public final String getName() {
        return MRGSModules.GDPR.moduleName;
    }

    @NonNull
    public final String getVersion() {
        return "6.23.0";
    }

    /**
     * Joins version and build with a colon, giving "6.23.0:11417".
     */
    @NonNull
    @Override
    public final String getDescription() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public final boolean initialize(@NonNull MRGServiceImpl service,
                              @NonNull MRGServiceParams params,
                              @NonNull HashMap modules,
                              @NonNull HashMap json) {
        // The instance returned is cast to `GDPR`; the params, modules and JSON passed in are not
        // read. `init` always reports success.
        gdpr = (MRGSGDPRImpl) MRGSGDPR.getInstance();
        return true;
    }

    @Override
    public final void onConfigLoaded(@NonNull GameConfig config) {
        if (gdpr != null) {
            gdpr.versionProvider.onConfigLoaded(config);
        }
    }

    @Override
    public final void onAppStart(@NonNull Activity activity) {
        // The null check lets a callback that comes before `init` pass without effect.
        if (gdpr != null) {
            gdpr.flushStatistics();
        }
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
        if (gdpr != null) {
            ((DefaultCcpaController) CcpaController.getInstance(activity)).requestCountry();
        }
    }

}
