// Plain stand-in for the Fabric crash-report service, which is not part of this build.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
