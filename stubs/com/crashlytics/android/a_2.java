// Stand-in for Crashlytics, a crash reporting service that is not rebuilt here: the crash
// reporting kit handed to Fabric (c.a.a.a.c_2); it reports nothing.
package com.crashlytics.android;

public class a_2 {
}
