// Stand-in for the Kotlin stdlib's platform probe: sdkVersion is the Android API level of this device.
package platform;

import android.os.Build;

public final class ReflectSdkVersion {
    public static final Integer sdkVersion = Build.VERSION.SDK_INT;
}
