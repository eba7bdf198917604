// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here: the ad event
// callbacks, which the stand-in ads never fire.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
