// Stand-in for Fabric, the crash reporting host that is not rebuilt here: a(context, kits...)
// starts the given kits; nothing is collected or sent.
package c.a.a.a;

import android.content.Context;

public class c_2 {

    public static void a(Context context, Object... kits) {
    }
}
