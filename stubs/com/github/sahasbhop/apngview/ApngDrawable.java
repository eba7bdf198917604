// Stand-in for an APNG (animated PNG) player library (apng-view) that is not served: the played
// image, handed to the listener when play ends; it keeps only the number of plays it was given.
package com.github.sahasbhop.apngview;

public class ApngDrawable {

    final int numPlays;

    ApngDrawable(int numPlays) {
        this.numPlays = numPlays;
    }
}
