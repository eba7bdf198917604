// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: the ad settings;
// a test device id changes nothing, as no ad is ever requested.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String testDeviceHash) {
    }
}
