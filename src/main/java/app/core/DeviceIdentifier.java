/*
 * Fills the static uuid only while it is null, so only the first construction with a Context sets
 * it. The value is derived by name from the device's ANDROID_ID when one exists, and is random
 * otherwise.
 */
package app.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdentifier {
    public static UUID uuid;

    public DeviceIdentifier(Context context) {
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // 没有ANDROID_ID的设备使用随机UUID
            if (androidId != null && androidId.length() > 0) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
            } else {
                uuid = UUID.randomUUID();
            }
        }
    }
}
