// Stand-in for an APNG (animated PNG) player library that is not served: the play listener;
// a(config) is called on the main thread when play has ended.
package com.github.a.a.a;

import com.github.a.a.a_2;

public class e {

    public void a(a_2 config) {
    }
}
