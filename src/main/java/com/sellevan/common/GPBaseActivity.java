/*
 * The Google Play flavour of the MRGS activity: MRGS runs for the Google Play platform, and the
 * COPPA parameters are set up before MRGS starts. Subclasses give the MyGames client credentials
 * and add their COPPA page files.
 */
package com.sellevan.common;

import games.my.mrgs.MRGSPlatform;

public abstract class GPBaseActivity extends MRGSActivity
{
    @Override
    public MRGSPlatform get_MRGS_platform()
    {
        return MRGSPlatform.ANDROID;
    }

    public String get_MRGS_clientId()
    {
        return "";
    }

    public String get_MRGS_clientSecret()
    {
        return "";
    }

    public void setupCOPPAParams()
    {
    }

    @Override
    public void startWithGDPRAccepted(boolean send_event)
    {
        setupCOPPAParams();
        super.startWithGDPRAccepted(send_event);
    }
}
