// The start command (README: `mvn -B -Pstart test`), not a test: only the `start` profile compiles
// and runs it. It runs the app under Robolectric, its Android host, as Android would: the local
// stand-in servers are started and the settings point at them, the launcher activity is created,
// the permissions it asks for are granted as a user would at the prompt and a photo is picked when
// it asks for one from the gallery, each activity and service the app starts is followed and each
// result it waits for handed back, and a PNG of each screen reached is written into target/start/.
package com.aldatix.apps.photoLab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.aldatix.apps.photoLab.database.ShimmerDatabase;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File screens = new File("target/start");
    private final Deque<Screen> stack = new ArrayDeque<>();
    private int shots;
    private Uri gallery;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // The local stand-in servers: the remote database's sample folder and the materials server.
        System.setProperty(com.google.firebase.database.FirebaseDatabase.FOLDER_PROPERTY, "stubs/sample/firebase");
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
        shimmer();
        materials.stop();
        if (!(top() instanceof HomeScreenActivity)) {
            throw new AssertionError("ended on " + top());
        }
    }

    /**
     * The shimmer editor: a photo picked from the gallery, the tutorial's three steps, a stroke
     * brushed, the first theme downloaded from the materials server and applied, the result saved,
     * and back from the saved screen to home. The download circle turns without end, so from here
     * frames come with the clock (step()).
     */
    private void shimmer() throws Exception {
        ShadowChoreographer.setPaused(true);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF78B4E6);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFF08C28);
        new Canvas(bitmap).drawCircle(300, 380, 180, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery = Uri.fromFile(photo);
        top().findViewById(R.id.btnShimmer).performClick();
        follow(0);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        for (int step = 0; step < 3; step++) {
            screenshot(tutorial.getWindow().getDecorView(), "Tutorial");
            tutorial.findViewById(R.id.GetStarted).performClick();
            frames(1000);
        }
        View drawing = top().findViewById(R.id.drawingView);
        int[] stroke = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int point = 0; point < stroke.length; point++) {
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, stroke[point], drawing.getWidth() / 2f,
                    drawing.getHeight() * (point + 2) / 8f, 0));
        }
        frames(100);
        screenshot(top().getWindow().getDecorView(), "ShimmerBrush");
        // The theme catalogue comes from DownloadService, which the editor started.
        waitFor(() -> !new ShimmerDatabase(top()).getAllShimmers().isEmpty());
        top().findViewById(R.id.LL_Done).performClick();
        frames(2000);
        screenshot(top().getWindow().getDecorView(), "ShimmerThemes");
        ViewPager pager = top().findViewById(R.id.viewpager);
        pager.findViewWithTag("0").findViewById(R.id.fabProgressCircle).performClick();
        waitFor(() -> pager.findViewWithTag("0") != null
                && pager.findViewWithTag("0").findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        pager.findViewWithTag("0").findViewById(R.id.fab).performClick();
        frames(3000);
        screenshot(top().getWindow().getDecorView(), "ShimmerResult");
        top().findViewById(R.id.imgButtonImage).performClick();
        follow(0);
        top().onBackPressed();
        follow(0);
    }

    /** Runs the main looper for about millis of the app's time, a frame at a time once paused. */
    private void frames(long millis) {
        for (long time = 0; time < millis; time += 16) {
            step();
        }
    }

    private void step() {
        if (ShadowChoreographer.isPaused()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain on " + top());
            }
            frames(100);
            Thread.sleep(20);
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
            step();
            Intent service = shadowOf(top().getApplication()).getNextStartedService();
            if (service != null) {
                // A started service runs as Android would run it.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
                continue;
            }
            IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_PICK.equals(started.intent.getAction())) {
                // The gallery: the user picks the photo.
                shadowOf(top()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(gallery));
                continue;
            }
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
        frames(50);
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
        screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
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
