// Stand-in for Facebook Audience Network, an ad service that is not rebuilt here: an ad, as the
// listener callbacks name it.
package com.facebook.ads;

public interface Ad {
}
