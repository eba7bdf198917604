// Stand-in for Crashlytics Answers, an analytics service that is not rebuilt here: the analytics
// kit handed to Fabric (c.a.a.a.c_2); it records nothing.
package com.crashlytics.android.a;

public class b_2 {
}
