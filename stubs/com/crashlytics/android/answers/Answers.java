// Stand-in for Crashlytics Answers, an analytics service that is not rebuilt here: the analytics
// kit handed to Fabric (io.fabric.sdk.android.Fabric); it records nothing.
package com.crashlytics.android.answers;

public class Answers {
}
