// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: the interstitial
// ad listener (displayed, error, dismissed, loaded, clicked, impression logged), which the stand-in
// never calls.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
