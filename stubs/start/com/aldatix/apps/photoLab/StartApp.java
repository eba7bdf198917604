// The start command (README: `mvn -B -Pstart test`), not a test: only the `start` profile compiles
// and runs it. It runs the app under Robolectric, its Android host, as Android would: the local
// stand-in servers are started and the settings point at them, the launcher activity is created,
// the permissions it asks for are granted as a user would at the prompt, each
// activity the app starts is followed and each result it waits for handed back, and a PNG of each
// screen reached is written into target/start/.
package com.aldatix.apps.photoLab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.aldatix.apps.photoLab.imaging.AppMasterStore;

import materials.MaterialsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File screens = new File("target/start");
    private final Deque<Screen> stack = new ArrayDeque<>();
    private int shots;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // The local stand-in servers: the remote database's sample folder and the materials server.
        System.setProperty(com.google.firebase.c.e.FOLDER_PROPERTY, "stubs/sample/firebase");
        MaterialsServer materials = MaterialsServer.start(new File("stubs/sample/materials"), 0);
        System.setProperty(AppMasterStore.MATERIALS_URL_PROPERTY, materials.url());
        Application app = RuntimeEnvironment.getApplication();
        open(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
        follow(30000);
        top().findViewById(R.id.btnClose).performClick();
        follow(0);
        top().findViewById(R.id.btnCamera).performClick();
        follow(0);
        top().onBackPressed();
        follow(0);
        top().findViewById(R.id.btnMyCreation).performClick();
        follow(0);
        top().onBackPressed();
        follow(0);
        materials.stop();
        if (!(top() instanceof HomeScreenActivity)) {
            throw new AssertionError("ended on " + top());
        }
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    /**
     * Runs the app until it waits for the user, at least waitMillis for a first change: opens each
     * activity started, closes each one finished and hands its result back.
     */
    private void follow(long waitMillis) throws Exception {
        long end = System.currentTimeMillis() + waitMillis;
        boolean changed = false;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                // The permission prompt: the user allows all that is asked.
                PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                shadowOf(top().getApplication()).grantPermissions(asked.requestedPermissions);
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                continue;
            }
            if (started != null) {
                open(started);
            } else if (top().isFinishing()) {
                close();
            } else if (changed || System.currentTimeMillis() > end) {
                return;
            } else {
                Thread.sleep(20);
                continue;
            }
            changed = true;
        }
    }

    private void open(IntentForResult started) throws Exception {
        Intent intent = started.intent;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Screen screen : stack) {
                if (screen.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.peek() != screen) {
                        stack.pop().controller.pause().stop().destroy();
                    }
                    screen.controller.restart().resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.peek().controller.pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), started.requestCode));
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(top());
    }

    private void close() {
        Screen closed = stack.pop();
        Activity finished = closed.controller.get();
        closed.controller.pause().stop().destroy();
        if (stack.isEmpty()) {
            throw new AssertionError(finished + " closed the app");
        }
        if (closed.requestCode >= 0) {
            shadowOf(top()).callOnActivityResult(closed.requestCode, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        if (!top().isFinishing()) {
            stack.peek().controller.restart().resume();
        }
    }

    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file);
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }
}
