// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: an interstitial
// ad that never loads. loadAd() requests nothing, isAdLoaded() is always false, show() shows
// nothing and the listener set with setAdListener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
