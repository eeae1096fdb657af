/*
 * Stand-in for Huawei's OpenDeviceClient (com.huawei.hms:opendevice, not served here): asks HMS
 * for the open device id (ODID).
 */
package com.huawei.hms.opendevice;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public interface OpenDeviceClient {
    Task<OdidResult> getOdid();
}
