// Stand-in for Crashlytics, a crash reporting service that is not rebuilt here: the crash
// reporting kit handed to Fabric (io.fabric.sdk.android.Fabric); it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
