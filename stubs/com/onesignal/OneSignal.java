// Stand-in for OneSignal push notifications, a push service that is not rebuilt here: nothing
// registers with a server or receives from one. startInit(context) ... init() keeps the
// received-notification handler; notificationReceived(notification) is where a notification
// arrives (no server calls it here; a test or a run can), and it hands it to that handler.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    private static NotificationReceivedHandler notificationReceivedHandler;

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Hands a received notification to the handler set at init; none set, it is dropped. */
    public static void notificationReceived(OSNotification notification) {
        if (notificationReceivedHandler != null) {
            notificationReceivedHandler.notificationReceived(notification);
        }
    }

    public static class Builder {
        private NotificationReceivedHandler handler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            notificationReceivedHandler = handler;
        }
    }
}
