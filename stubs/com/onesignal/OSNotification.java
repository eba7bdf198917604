// Stand-in for OneSignal push notifications, a push service that is not rebuilt here: a received
// notification, its payload (launch URL) and the id it was posted under.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
    public int androidNotificationId;
}
