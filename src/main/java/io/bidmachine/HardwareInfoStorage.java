/*
 * Reads and writes per-device strings through StorageUtils under the name "hw_info_" + key +
 * Build.MANUFACTURER + Build.MODEL; for key "k", manufacturer "M" and model "X" the entry is
 * "hw_info_kMX".
 */
package io.bidmachine;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import io.bidmachine.util.StorageUtils;

public final class HardwareInfoStorage {

    public static final String deviceId = Build.MANUFACTURER + Build.MODEL;

    public static String getHardwareInfo(@NonNull Context context, String key) {
        // A null key is appended as the text "null".
        key = new StringBuilder().append(key).append(deviceId).toString();
        return StorageUtils.readString(q6.i_2.D(context), "hw_info_" + key);
    }
    public static void saveHardwareInfo(@NonNull Context context, String key, String data) {
        key = new StringBuilder().append(key).append(deviceId).toString();
        StorageUtils.writeString(q6.i_2.D(context), "hw_info_" + key, data);
    }
}
