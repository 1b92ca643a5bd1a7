// Stand-in for the Kotlin stdlib's platform probe: a is the Android API level of this device.
package c0;

import android.os.Build;

public final class a_2 {
    public static final Integer a = Build.VERSION.SDK_INT;
}
