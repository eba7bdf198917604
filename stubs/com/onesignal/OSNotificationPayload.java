// Stand-in for OneSignal push notifications, a push service that is not rebuilt here: what a
// notification carries; here only its launch URL.
package com.onesignal;

public class OSNotificationPayload {

    public String launchURL;
}
