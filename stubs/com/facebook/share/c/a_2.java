// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: the share
// dialog. No Facebook app or sign-in is here, so a(Class) (can show) is always false and the app
// shows its own message; a(content, mode) (show) sends nothing.
package com.facebook.share.c;

import android.app.Activity;

import com.facebook.share.b.x;

public class a_2 {

    public enum c_2 {
        AUTOMATIC
    }

    public a_2(Activity activity) {
    }

    public static boolean a(Class<? extends x> contentType) {
        return false;
    }

    public void a(x content, c_2 mode) {
    }
}
