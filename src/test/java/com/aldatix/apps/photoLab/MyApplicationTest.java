/*
 * Asserts two things about the running application: it starts with an empty shimmer table, and its
 * OneSignal received-notification handling cancels the shown notification 7 only when the launch
 * link names an installed package. One package is installed and notification 7 is posted. Three
 * received notifications then follow: no link, a link to an absent package, and a link to the
 * installed one. Only the last may clear the notification.
 */
package com.aldatix.apps.photoLab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.aldatix.apps.photoLab.database.ShimmerDatabase;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsWithItsTablesAndClearsANotificationWhoseLinkNamesAnInstalledApp() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(0, new ShimmerDatabase(app).getAllShimmers().size());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification());

        // Neither a null launch URL nor a link whose id names a package that was never installed
        // may cancel the posted notification.
        OneSignal.notificationReceived(notification(null));
        OneSignal.notificationReceived(notification("https://play.google.com/store/apps/details?id=com.example.missing"));
        assertEquals(1, shadowOf(manager).size());
        OneSignal.notificationReceived(notification("https://play.google.com/store/apps/details?id=com.example.installed"));
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * The Android notification id is 7, the same id the test posts to the notification manager, so
     * a cancel by that id removes the posted one. The launch URL may be null.
     */
    private static OSNotification notification(String launchUrl) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.launchURL = launchUrl;
        notification.androidNotificationId = 7;
        return notification;
    }
}
