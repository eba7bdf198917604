/*
 * Checks the frame providers under Robolectric by their public results only. The camera test
 * registers shadow back and front cameras and expects the first size change to open the front one.
 * It then checks flip, rotations and size before and after a switch to the back camera. The image
 * test checks scale against the transform and the once-per-markDirty frame update.
 */
package com.linecorp.kuru.service.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.linecorp.kuru.service.callback.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FrameProviderTest {

    @Test
    public void cameraRotationsFollowTheFacingAndItsSensorOrientation() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraFrameProvider provider = new CameraFrameProvider();
        // A one-slot array, because the anonymous callback can only change a final variable's
        // contents; it counts successful opens.
        final int[] opened = new int[1];
        provider.setCameraCallback(new ResultCallback() {
            @Override
            public void onSuccess() {
                opened[0]++;
            }
        });

        // Expects this call to open a camera once, the front one: flipped, with display rotation
        // equal to its 270 sensor orientation.
        provider.onSizeChanged(0, 0);
        assertEquals(1, opened[0]);
        assertTrue(provider.isFlipped());
        assertEquals(270, provider.getDisplayRotation(0));
        assertEquals(90, provider.getDeviceRotation(90));
        assertEquals("720x1280", provider.getWidth() + "x" + provider.getHeight());

        // After the switch, the back camera's 90 sets the display rotation, and device rotation 90
        // maps to 270 instead.
        assertTrue(provider.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        assertFalse(provider.isFlipped());
        assertEquals(90, provider.getDisplayRotation(0));
        assertEquals(270, provider.getDeviceRotation(90));

        // A frame drawn at another display rotation gets that rotation's transform.
        provider.updateFrame(90);
        float[] drawn = provider.getTransformMatrix();
        provider.onViewportChanged(90, 0);
        assertEquals("1280x720", provider.getWidth() + "x" + provider.getHeight());
        assertArrayEquals(provider.getTransformMatrix(), drawn, 1e-6f);
        provider.onSurfaceDestroyed();
    }

    @Test
    public void imageTransformStretchesTheAxisTheScaleAsksFor() {
        ImageFrameProvider provider = new ImageFrameProvider("file:///android_asset/photo.png");
        provider.setScale(0.5f);
        assertEquals(2f, provider.getTransformMatrix()[0], 1e-6f);
        assertEquals(1f, provider.getTransformMatrix()[5], 1e-6f);
        provider.setScale(2f);
        assertEquals(1f, provider.getTransformMatrix()[0], 1e-6f);
        assertEquals(2f, provider.getTransformMatrix()[5], 1e-6f);
        // A new frame is reported once, then not again until markDirty.
        assertTrue(provider.updateFrame(0));
        assertFalse(provider.updateFrame(0));
        provider.markDirty();
        assertTrue(provider.updateFrame(0));
    }

    /**
     * Facing doubles as the camera id, so each facing holds one camera.
     */
    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(facing, info);
    }
}
