// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: an interstitial
// ad that never loads. a() (load) requests nothing, c() (is loaded) is always false, d() (show)
// shows nothing and the listener set with a(m) is never called.
package com.facebook.ads;

import android.content.Context;

public class j implements a_2 {

    public j(Context context, String placementId) {
    }

    public void a() {
    }

    public void a(m listener) {
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
