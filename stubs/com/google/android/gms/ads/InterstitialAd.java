// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here: a full-screen ad
// that never loads, so isLoaded() is always false, show() shows nothing and the listener is never
// called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
