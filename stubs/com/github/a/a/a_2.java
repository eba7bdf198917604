// Stand-in for an APNG (animated PNG) player library that is not served: the play settings that
// a display is given, handed back to the listener when play ends.
package com.github.a.a;

public class a_2 {

    final int numPlays;

    public a_2(int numPlays) {
        this.numPlays = numPlays;
    }
}
