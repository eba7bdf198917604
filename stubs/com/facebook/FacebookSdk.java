// Stand-in for the Facebook SDK core, a sign-in and social service that is not rebuilt here: it
// only keeps the application context it is started with and hands it back.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
