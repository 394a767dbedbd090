/*
 * Returns the ANDROID_ID setting as the device id or, when that is null or empty, a UUID derived
 * from the build fields.
 */
package demo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? getUniquePsuedoID() : id;
    }

    public static String getUniquePsuedoID() {
        // The slash-joined fields become a name-based UUID, so the same build always gives the
        // same 36-character id, and changing any field, such as MODEL, gives a different one.
        String build = String.join("/", Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE,
                Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
