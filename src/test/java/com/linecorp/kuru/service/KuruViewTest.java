/*
 * Exercises OrientedGLSurfaceView's viewport size and orientation buckets, and KuruContentView's
 * touch forwarding, frame-provider wiring and native lifecycle, with GL callbacks invoked by hand.
 * Robolectric shadows replace native calls with recorders. TouchRecorder is active in every test;
 * EngineRecorder and RendererRecorder are active only in the lifecycle test. setUp clears their
 * shared static lists and counters, so handles number from 1 in each test. Engine and renderer
 * events go into the single EngineRecorder.calls list, which makes their interleaving visible.
 */
package com.linecorp.kuru.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.linecorp.kuru.KuruEngine;
import com.linecorp.kuru.service.extension.KuruTouchExtension;
import com.linecorp.kuru.service.provider.ImageFrameProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KuruViewTest.TouchRecorder.class)
public class KuruViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // Recorder state is static and outlives a test, so it is cleared here to keep each test's
        // expected calls and numbering independent.
        TouchRecorder.calls.clear();
        EngineRecorder.calls.clear();
        EngineRecorder.engines = RendererRecorder.renderers = 0;
    }

    @Test
    public void viewportCapsTheSideAcrossTheDisplay() {
        OrientedGLSurfaceView view = new OrientedGLSurfaceView(activity);
        // The expected numbers fit a cap of 720 on the side across the display: 1440 becomes 720
        // and the other side shrinks by the same half, 2560 to 1280.
        view.onSurfaceChanged(null, 1440, 2560);
        assertSize(720, 1280, view.getViewportSize());

        // The fields are set directly to model a landscape display; at rotation 90 the side across
        // the display is the height, 1440, which is expected to become 720.
        view.mDisplayOrientation = 90;
        view.mSurfaceWidth = 2560;
        view.mSurfaceHeight = 1440;
        assertSize(1280, 720, view.getViewportSize());

        // Neither 640 nor 480 exceeds 720, so the size is expected to stay unchanged.
        view.onSurfaceChanged(null, 640, 480);
        assertSize(640, 480, view.getViewportSize());
    }

    @Test
    public void deviceRollFallsIntoBucketsRelativeToTheDisplay() {
        OrientedGLSurfaceView view = new OrientedGLSurfaceView(activity);
        // Pairs of roll in degrees and expected bucket. They match rounding to the nearest
        // multiple of 90: 30 gives 0, 60 and 120 give 90, 150 gives 180, 240 gives 270, and 330
        // wraps to 0.
        int[][] rollToBucket = {{0, 0}, {30, 0}, {60, 90}, {120, 90}, {150, 180}, {240, 270}, {330, 0}};
        for (int[] pair : rollToBucket) {
            view.onSensorChanged(uprightRolledBy(pair[0]));
            assertEquals("roll " + pair[0], pair[1], view.mDeviceOrientation);
        }
        view.mDisplayOrientation = 270;
        view.onSensorChanged(uprightRolledBy(90));
        // 180 is the gap between the roll of 90 and the display rotation of 270, so the bucket is
        // taken relative to the display.
        assertEquals(180, view.mDeviceOrientation);
    }

    @Test
    public void touchesGoToTheEngineAsFractionsOfTheView() {
        KuruContentView view = new KuruContentView(activity);
        // Measuring makes the view 1080x1920, the size the touch coordinates are divided by.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The touch extension's static hooks are the ones TouchRecorder replaces.
        view.addTouchListener(new KuruTouchExtension());
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 480, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 270, 1920, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 270, 1920, 0));
        // 540/1080 = 0.5 and 480/1920 = 0.25; the move to (270, 1920) gives 0.25 and 1.0; "up"
        // carries no coordinates.
        assertEquals("[down 0.5 0.25, move 0.25 1.0, up]", TouchRecorder.calls.toString());
    }

    @Test
    public void viewDrivesItsProviderAndReportsFramesAndLoadedContent() {
        KuruContentView view = new KuruContentView(activity);
        final List<String> events = new ArrayList<>();
        view.addFrameHandler(new FrameHandler() {
            @Override
            public void onFrameProviderReady(FrameProvider frameProvider) {
                events.add("ready");
            }

            @Override
            public void onFrameReceived(FrameProvider frameProvider, byte[] pixels, int width, int height, int stride,
                                        boolean isMirrored, int displayOrientation, int deviceOrientation) {
                events.add("frame " + isMirrored + " " + displayOrientation + " " + deviceOrientation);
            }
        });
        view.setContentLoadListener(new KuruContentView.ContentLoadListener() {
            @Override
            public void onContentLoaded(int index) {
                events.add("loaded " + index);
            }
        });
        ImageFrameProvider provider = new ImageFrameProvider("file:///android_asset/photo.png");
        view.setFrameProvider(provider);

        // Set before the first GL callback, so AsyncTasks started by the callbacks run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 1080, 1920);
        view.loadContent(2);
        view.onDrawFrame(null);
        view.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();

        // The frame report comes first because the handler is called during drawing, while "ready"
        // and "loaded" are expected only once the main looper is idled. The identity check shows
        // that the view hands back the same provider object.
        assertEquals("[frame true 180 0, ready, loaded 2]", events.toString());
        assertTrue(view.getFrameProvider() == provider);
    }

    @Test
    @Config(shadows = {EngineRecorder.class, RendererRecorder.class})
    public void eachSurfaceChangeReplacesWhatTheLastOneMade() {
        KuruContentView view = new KuruContentView(activity);
        final List<String> loaded = new ArrayList<>();
        view.setContentLoadListener(index -> loaded.add("loaded " + index));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Content 2 is selected before any surface exists; the test expects it to be loaded on the
        // renderer that each surface change makes.
        view.loadContent(2);
        view.onSurfaceChanged(null, 1080, 1920);
        view.onDrawFrame(null);
        // The recorded list shows the order on a second change: engine 1 is released before engine
        // 2 is made, and renderer 1 is released before renderer 2 is made.
        view.onSurfaceChanged(null, 1920, 1080);
        view.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        // One touch listener remains after two surface changes, so the old listener is replaced
        // rather than kept alongside the new one.
        assertEquals(1, view.mTouchListeners.size());
        // The new renderer gets the selected content too.
        assertEquals("[loaded 2, loaded 2]", loaded.toString());

        ImageFrameProvider provider = new ImageFrameProvider("file:///android_asset/photo.png");
        view.setFrameProvider(provider);
        // Index 5 of the 4x4 matrix lies on its diagonal, the y scale. A provider set after the
        // change to 1920x1080 is expected to take that viewport, giving 1920/1080, about 1.778.
        assertEquals(1920f / 1080, provider.getTransformMatrix()[5], 1e-5f);

        // Destroying the surface is expected to release engine 2 and renderer 2 and to remove the
        // touch listener.
        view.surfaceDestroyed(view.getHolder());
        assertEquals(0, view.mTouchListeners.size());
        assertEquals("[engine 1, renderer 1, load 1 2, release engine 1, engine 2, release renderer 1, renderer 2,"
                + " load 2 2, release engine 2, release renderer 2]", EngineRecorder.calls.toString());
    }

    private static void assertSize(int width, int height, BaseGLSurfaceView.Size size) {
        // Comparing one string shows both sides in a failure message.
        assertEquals(width + "x" + height, size.getWidth() + "x" + size.getHeight());
    }

    /**
     * Rotation vector of a device held upright in portrait, then turned by roll degrees about the
     * axis through its screen.
     */
    private static android.hardware.SensorEvent uprightRolledBy(int roll) {
        // With roll 0 the values (x, y, z, w) are (c, 0, 0, c), with c = cos 45°: a 90-degree turn
        // about x that stands the device upright. The roll's half angle then splits into the y and
        // z parts.
        double half = Math.toRadians(roll) / 2;
        double c = Math.cos(Math.PI / 4);
        float[] q = {(float) (c * Math.cos(half)), (float) (-c * Math.sin(half)),
                (float) (c * Math.sin(half)), (float) (c * Math.cos(half))};
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(q).setTimestamp(1).build();
    }

    /**
     * createEngine returns the running count as the handle, so handles read 1, 2 and so on and
     * reappear in the release entries.
     */
    @Implements(KuruEngine.class)
    public static class EngineRecorder {
        static final List<String> calls = new ArrayList<>();
        static int engines;

        @Implementation
        protected static long createEngine() {
            calls.add("engine " + ++engines);
            return engines;
        }

        @Implementation
        protected static void internalRelease(long engine) {
            calls.add("release engine " + engine);
        }
    }

    @Implements(KuruContentView.class)
    public static class RendererRecorder extends ShadowGLSurfaceView {
        static int renderers;

        @Implementation
        protected static long nativeCreateContentRenderer() {
            EngineRecorder.calls.add("renderer " + ++renderers);
            return renderers;
        }

        @Implementation
        protected static void nativeLoadContent(long renderer, int index) {
            EngineRecorder.calls.add("load " + renderer + " " + index);
        }

        @Implementation
        protected static void nativeReleaseContentRenderer(long renderer) {
            EngineRecorder.calls.add("release renderer " + renderer);
        }
    }

    @Implements(KuruTouchExtension.class)
    public static class TouchRecorder {
        /**
         * Filled for every test through the class-level Config, and cleared in setUp.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onTouchDown(float x, float y) {
            calls.add("down " + x + " " + y);
        }

        @Implementation
        protected static void onTouchMove(float x, float y) {
            calls.add("move " + x + " " + y);
        }

        @Implementation
        protected static void onTouchUp() {
            calls.add("up");
        }
    }
}
