// Stand-in for an APNG (animated PNG) player library (apng-view) that is not served: the play
// listener; onAnimationEnd(drawable) is called on the main thread when play has ended.
package com.github.sahasbhop.apngview.assist;

import com.github.sahasbhop.apngview.ApngDrawable;

public class ApngListener {

    public void onAnimationEnd(ApngDrawable apngDrawable) {
    }
}
