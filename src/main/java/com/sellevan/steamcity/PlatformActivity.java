/*
 * Adapts GPActivity for the city game by supplying values from CityConfig and adding setup steps.
 * A static block registers six platform extensions with the sandbox Activity once, when the class
 * loads, before any instance exists. The getter overrides pass CityConfig values to the base
 * class. onCreate and onDestroy wrap the lifecycle with library loading and an ANR handler, and
 * setupCOPPAParams adds MRGS COPPA page files.
 */
package com.sellevan.steamcity;

import android.os.Bundle;

import com.sellevan.common.AppsFlyerPlatformExtension;
import com.sellevan.common.DidomiPlatformExtension;
import com.sellevan.common.GPActivity;
import com.sellevan.common.IAPFxNativePlatformExtension;
import com.sellevan.common.MRGSHubPlatformExtension;
import com.sellevan.common.VideoAdMaxPlatformExtension;
import com.sellevan.common.VideoAdPlatformExtension;

import games.my.mrgs.coppa.MRGSCOPPA;

public class PlatformActivity extends GPActivity {

    static {
        // Class initialisation runs before any instance is created, so the MRGS hub and the other
        // extensions are registered before onCreate runs.
        com.jalsatix.Activity.registerPlatformExtension(new VideoAdPlatformExtension(CityConfig.iron_source_app_id));
        com.jalsatix.Activity.registerPlatformExtension(new VideoAdMaxPlatformExtension());
        com.jalsatix.Activity.registerPlatformExtension(new DidomiPlatformExtension(CityConfig.didomi_app_key, CityConfig.didomi_notice_id));
        com.jalsatix.Activity.registerPlatformExtension(new MRGSHubPlatformExtension());
        com.jalsatix.Activity.registerPlatformExtension(new IAPFxNativePlatformExtension());
        // After MRGSActivity's own handler, which keeps appsflyer_set_host and appsflyer_log_event.
        com.jalsatix.Activity.registerPlatformExtension(new AppsFlyerPlatformExtension(CityConfig.apps_flyer_dev_key));
    }

    @Override
    public String get_Flurry_appKey() {
        return CityConfig.flurry_app_key;
    }
    @Override
    public String get_AppsFlyer_devKey() {
        return CityConfig.apps_flyer_dev_key;
    }

    @Override
    public boolean isGDPROnlyEU() { return false; }

    @Override
    public String	get_MRGS_appId() {
        return CityConfig.mrgs_app_id;
    }
    @Override
    public String	get_MRGS_appSecret() {
        return CityConfig.mrgs_app_secret;
    }
    @Override
    public String	get_MRGS_clientId() {
        return CityConfig.mrgs_client_id;
    }
    @Override
    public String	get_MRGS_clientSecret() {
        return CityConfig.mrgs_client_secret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Both steps run before super.onCreate, so the library and the handler are in place during
        // the base class's setup.
        this.ensureLoadLibrary();
        this.installANRHandler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The handler is removed only after the base teardown, the reverse of the setup order, so
        // it still covers super.onDestroy.
        this.uninstallANRHandler();
    }

    @Override
    public void	setupCOPPAParams() {
        // The base setup runs first, so these four file names are applied after anything it sets
        // on the same shared parameters object.
        super.setupCOPPAParams();
        MRGSCOPPA.getInstance().getParameters().setBirthdayFile("mrgscoppa_birthday.html");
        MRGSCOPPA.getInstance().getParameters().setEmailFile("mrgscoppa_email.html");
        MRGSCOPPA.getInstance().getParameters().setCheckFile("mrgscoppa_check.html");
        MRGSCOPPA.getInstance().getParameters().setRestrictFile("mrgscoppa_restrict.html");
    }
}
