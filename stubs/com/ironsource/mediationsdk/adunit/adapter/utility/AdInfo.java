/* Stand-in for the IronSource mediation SDK (not served here): a LevelPlay ad's data. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;
    private final String segmentName;
    private final double revenue;

    public AdInfo(String adUnit, String segmentName, double revenue) {
        this.adUnit = adUnit;
        this.segmentName = segmentName;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return "ironsource";
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getInstanceName() {
        return "Bidding";
    }

    public String getInstanceId() {
        return "0";
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCountry() {
        return "US";
    }

    public String getAb() {
        return "A";
    }

    public String getSegmentName() {
        return segmentName;
    }

    public String getEncryptedCPM() {
        return "";
    }
}
