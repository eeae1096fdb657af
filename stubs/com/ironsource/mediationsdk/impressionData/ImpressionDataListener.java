/* Stand-in for the IronSource mediation SDK (not served here): hears each impression. */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
