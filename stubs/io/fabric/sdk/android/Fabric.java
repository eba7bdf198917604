// Stand-in for Fabric, the crash reporting host that is not rebuilt here: with(context, kits...)
// starts the given kits; nothing is collected or sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
