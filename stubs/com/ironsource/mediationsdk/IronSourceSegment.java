/* Stand-in for the IronSource mediation SDK (not served here): the user segment the game sets. */
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    private String segmentName;
    public final Map<String, String> custom = new LinkedHashMap<>();

    public void setSegmentName(String value) {
        segmentName = value;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }
}
