// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here: an ad request
// that no network ever receives.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
