// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: the interstitial
// ad listener (loaded, error, dismissed and the other events), which the stand-in never calls.
package com.facebook.ads;

public interface m {

    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
