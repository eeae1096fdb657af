/*
 * Sets up a game activity on top of GPActivity. The static block registers three platform
 * extensions once, when the class is first loaded and before any instance is created. The get_
 * overrides supply service keys and the isGDPROnlyEU flag, and the lifecycle hooks wrap the
 * parent's.
 */
package com.sellevan.steamcity;

import android.os.Bundle;

import com.sellevan.common.GPActivity;
import com.sellevan.common.PiligrimPlatformExtension;
import com.sellevan.common.ShowcasePlatformExtension;
import com.sellevan.common.VideoAdPlatformExtension;

public class SteamCityBaseActivity extends GPActivity
{
    static
    {
        com.jalsatix.Activity.registerPlatformExtension(new VideoAdPlatformExtension("YOUR_VIDEO_AD_APP_KEY"));
        com.jalsatix.Activity.registerPlatformExtension(new PiligrimPlatformExtension());
        com.jalsatix.Activity.registerPlatformExtension(new ShowcasePlatformExtension());
    }

    @Override
    public String get_AppsFlyer_devKey() {
        return "YOUR_APPSFLYER_DEV_KEY";
    }

    @Override
    public String get_Flurry_appKey() { return "undefined"; }

    @Override
    public boolean isGDPROnlyEU() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The library load and the ANR handler come before super.onCreate, so both are already in
        // place while the parent sets up.
        ensureLoadLibrary();
        installANRHandler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The handler is removed only after the parent's teardown, the reverse of the onCreate
        // order.
        uninstallANRHandler();
    }

    @Override
    public String get_MRGS_appId() {return "YOUR_MRGS_APP_ID";}

    @Override
    public String get_MRGS_appSecret() {return "YOUR_MRGS_APP_SECRET";}
}
