/*
 * Sets up the application at process start. It installs MultiDex in attachBaseContext, keeps the
 * application context in static fields, and creates the database tables, only logging any failure
 * there. It then initializes the Facebook SDK and OneSignal. The OneSignal handler cancels any
 * incoming notification whose launch URL points at the store page of a package already installed
 * on the device.
 */
package com.aldatix.apps.photoLab;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.aldatix.apps.photoLab.database.ShimmerDatabase;
import com.facebook.FacebookSdk;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class MyApplication extends MultiDexApplication {
    ShimmerDatabase appData;

    /**
     * Set in onCreate, so it is non-null only after the application has been created.
     */
    public static Context instance;


    private static Context appContext;

    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }


    /**
     * Returns true unless the package manager throws NameNotFoundException for the name.
     */
    public static boolean isPackageInstalled(Context ctx, String packagename) {
        boolean found = true;

        try {
            ctx.getPackageManager().getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the secondary dex files are available when later code loads
        // classes.
        MultiDex.install(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();


        instance = this;

        // Only the context capture and table creation are covered; a failure is printed and
        // startup continues without appData.
        try {

            appContext = getApplicationContext();


            appData = new ShimmerDatabase(getApplicationContext());
            appData.createTables();

        } catch (Exception e) {
            e.printStackTrace();
        }

        FacebookSdk.sdkInitialize(getApplicationContext());

        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationActionListener()).init();


    }

    // Clears notifications whose launch URL points to an app that is already installed.
    private class NotificationActionListener implements OneSignal.NotificationReceivedHandler {


        @Override
        public void notificationReceived(OSNotification notification) {
            // A notification without a launch URL is left showing.
            if (notification.payload.launchURL == null) {
                return;
            }

            // Removes the store-listing prefix so that only the package id remains. A URL without
            // that prefix is kept whole and then fails the installed check unless it matches a
            // package name.
            String packageName = notification.payload.launchURL.toString().replace("https://play.google.com/store/apps/details?id=", "");

            if (isPackageInstalled(MyApplication.this, packageName)) {
                MyApplication.cancelNotification(MyApplication.this, notification.androidNotificationId);
            }


        }
    }
}
