/*
 * Connects GDPR handling to the service's module lifecycle. init builds a GDPRConfigHandler on the
 * application context and flushes GDPR statistics, and later config updates are forwarded to that
 * handler. The first activity resume flushes the statistics again, and every resume asks the CCPA
 * implementation to fetch the country if needed. onReset turns the GDPR first-start flag off.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.MRGSCCPAImpl;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.ServiceDelegate;
import ru.pelraro.mrgservice.internal.config.Config;
import ru.pelraro.mrgservice.internal.config.ConfigManager;

final class MRGSGDPRModule extends MRGSLifecycleModule implements ConfigManager.Listener {
    /**
     * Set on the first onActivityResumed, so the statistics flush there happens once per module
     * instance.
     */
    public boolean activityHandled = false;
    public GDPRConfigHandler gdprStore;

    public MRGSGDPRModule() {}

    @Override
    public final String getVersion() {
        return "5.1.1:11352";
    }

    @Override
    public final String getName() {
        return MRGSModules.GDPR.moduleName;
    }

    @Override
    public final boolean init(ServiceDelegate delegate, MRGServiceParams params, MRGSExternalSDKParams externalSDKParams) {
        gdprStore = new GDPRConfigHandler(MRGService.getAppContext());
        ((MRGSGDPRImpl)MRGSGDPR.getInstance()).flushStatistics();
        return true;
    }

    @Override
    public final void onReset() {
        MRGSLog.vp("GDPRVersionHandler reset first run");
        ((MRGSGDPRImpl)MRGSGDPR.getInstance()).setFirstStart(false);
    }

    @Override
    public final void onConfigUpdated(Config config) {
        // gdprStore is set only by init, so a config update that arrives before init is dropped.
        GDPRConfigHandler handler = gdprStore;
        if (handler != null) {
            handler.onConfigUpdated(config);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (!activityHandled) {
            activityHandled = true;
            ((MRGSGDPRImpl)MRGSGDPR.getInstance()).flushStatistics();
        }
        ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountyIfNeeded();
    }
}
