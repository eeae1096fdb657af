/*
 * Connects the MyTracker SDK to the service's module lifecycle. init runs only when the external
 * SDK params carry tracker settings. It builds a MyTrackerImpl, applies the current config, and
 * passes the app id, user ids and tracking options into the SDK's params and config objects. It
 * then starts the tracker and stores the impl in the MRGSMyTracker delegate singleton. Later
 * config updates reach that impl through the delegate, and each activity pause asks the delegate
 * to record a launch manually.
 */
package ru.pelraro.mrgservice.internal.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerConfig;
import com.my.tracker.MyTrackerParams;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.ServiceSettings;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.ModuleRegistry;
import ru.pelraro.mrgservice.internal.config.Config;
import ru.pelraro.mrgservice.internal.config.ConfigManager;
import ru.pelraro.mrgservice.internal.integration.IntegrationLogger;
import ru.pelraro.mrgservice.utils.optional.MRGSOptional;

final class MRGSMyTrackerModule extends MRGSLifecycleModule implements ConfigManager.ConfigListener {

    public MRGSMyTrackerModule() {}

    @Override
    public String getVersion() {
        return "5.1.1" + ":" + 11352;
    }

    @Override
    public boolean init(ModuleRegistry registry, MRGServiceParams params, MRGSExternalSDKParams externalSdkParams) {
        // Returning false declines the module when no tracker settings are given, so no SDK setup
        // or delegate wiring happens.
        if (externalSdkParams.myTrackerParams == null) {
            return false;
        }

        MyTrackerImpl impl = new MyTrackerImpl();
        Context context = MRGService.getAppContext();

        MRGSExternalSDKParams.MyTrackerSettings settings = externalSdkParams.myTrackerParams;

        impl.settings = settings;

        IntegrationLogger.getInstance().myTrackerEnabled = true;
        // Verbose logging is only switched on here, never switched off, so another module's
        // earlier setting is kept.
        if (settings.verboseLogging) {
            IntegrationLogger.getInstance().verboseLogging = true;
        }

        // The config is applied before the SDK starts, so the impl's config-driven state is ready
        // for the first tracked events.
        impl.applyConfig(ConfigManager.getInstance().getConfig());

        MyTracker.setDebugMode(settings.debugMode);

        MyTrackerParams trackerParams = MyTracker.getTrackerParams();

        // User ids go to the SDK only when a current user is already known; otherwise only the app
        // id is set.
        MRGSOptional<String> id = MRGSUsers.getInstance().getCurrentUserIdOptional();
        trackerParams.setMrgsAppId(ServiceSettings.getInstance().getAppId());
        if (id.isPresent()) {
            MRGSLog.d("MRGSMyTracker.init setMrgsUserId: " + id.get());
            trackerParams.setMrgsUserId(id.get());
            // A static flag on MRGSMyTracker decides whether the same user id is also sent as the
            // custom user id.
            if (MRGSMyTracker.customUserIdEnabled) {
                MRGSLog.d("MRGSMyTracker.init setCustomUserId: " + id.get());
                trackerParams.setCustomUserId(id.get());
            }
        }

        MyTrackerConfig trackerConfig = MyTracker.getTrackerConfig();
        trackerConfig.setDefaultVendorAppPackage();
        trackerConfig.setTrackingLocationEnabled(settings.trackingLocationEnabled);
        // Purchase autotracking is turned off, so purchases are reported only through explicit
        // calls.
        trackerConfig.setAutotrackingPurchaseEnabled(false);

        // The attribution listener is registered before initTracker, so it is in place when the
        // tracker starts.
        MyTracker.setAttributionListener(impl.attributionListener);

        MyTracker.initTracker(settings.trackerId, (Application) context.getApplicationContext());
        impl.initialized = true;

        MRGSMyTracker.MRGSMyTrackerListener listener = impl.listener;
        if(listener != null) listener.onInitComplete(impl);

        // The device id arrives asynchronously, and OpenUdidCallback gets the impl so it can act
        // on the result.
        MRGSDevice.getInstance().getOpenUDID(new OpenUdidCallback(impl));

        ((MyTrackerDelegate) MRGSMyTracker.getInstance()).impl = impl;
        return true;
    }

    @Override
    public void onConfigUpdated(Config config) {
        MRGSMyTracker tracker = MRGSMyTracker.getInstance();
        // The singleton may be a delegate that wraps an impl, or some other MRGSMyTracker; target
        // resolves to whichever object could hold the config.
        Object target = tracker instanceof MyTrackerDelegate ? ((MyTrackerDelegate) tracker).impl : tracker;

        // When no impl can be reached, the config update is dropped.
        if (target instanceof MyTrackerImpl) {
            ((MyTrackerImpl)target).applyConfig(config);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // This relies on the singleton being a MyTrackerDelegate, and every pause of any activity
        // triggers a manual launch record.
        MyTrackerDelegate tracker = (MyTrackerDelegate) MRGSMyTracker.getInstance();
        tracker.trackLaunchManually(activity);
    }

    @Override 
    public String getName() {
        return MRGSModules.MY_TRACKER.moduleName;
    }
}
