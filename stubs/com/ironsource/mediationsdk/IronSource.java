/*
 * Stand-in for the IronSource mediation SDK (not served here): only the members the code calls.
 * Keeps the meta data it is given, as the SDK keeps it for its networks.
 */
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    public static final Map<String, String> metaData = new HashMap<>();

    public static synchronized void setMetaData(String key, String value) {
        System.out.println("ironsource <- setMetaData " + key + "=" + value);
        metaData.put(key, value);
    }
}
