/*
 * Stand-in for Huawei's ODID result (com.huawei.hms:opendevice, not served here): the open device
 * id of a successful OpenDeviceClient.getOdid call.
 */
package com.huawei.hms.support.api.opendevice;

public class OdidResult {
    private final String id;

    public OdidResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
