/*
 * Stand-in for Huawei's OpenDevice entry point (com.huawei.hms:opendevice, not served here). HMS is
 * absent on this device, so getOdid gives a task that has already failed.
 */
package com.huawei.hms.opendevice;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public final class OpenDevice {

    private OpenDevice() {
    }

    public static OpenDeviceClient getOpenDeviceClient(Context context) {
        return new OpenDeviceClient() {
            @Override
            public Task<OdidResult> getOdid() {
                final Exception error = new IllegalStateException("Huawei Mobile Services are not available on this device");
                return new Task<OdidResult>() {
                    @Override
                    public boolean isComplete() {
                        return true;
                    }

                    @Override
                    public boolean isSuccessful() {
                        return false;
                    }

                    @Override
                    public OdidResult getResult() {
                        throw new IllegalStateException(error);
                    }

                    @Override
                    public Exception getException() {
                        return error;
                    }
                };
            }
        };
    }
}
