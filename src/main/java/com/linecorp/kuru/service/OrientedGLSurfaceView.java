/*
 * Adds orientation tracking to the GL surface. The display orientation is re-read from the window
 * rotation whenever the surface is created or resized. The device orientation comes from the
 * rotation vector sensor, which is listened to from onSurfaceCreated until surfaceDestroyed. Each
 * sensor reading snaps the device roll to a quarter turn and stores it relative to the current
 * display orientation. getViewportSize combines the display orientation with the base class
 * surface size to cap the viewport.
 */
package com.linecorp.kuru.service;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * {@link OrientedGLSurfaceView} extends {@link BaseGLSurfaceView} with orientation tracking.
 * Display orientation is specified through {@link #mDisplayOrientation}.
 * Device orientation is specified through {@link #mDeviceOrientation}.
 */
class OrientedGLSurfaceView extends BaseGLSurfaceView implements SensorEventListener {
  /**
   * Both fields hold 0, 90, 180 or 270 once they are set. mDeviceOrientation is measured from
   * mDisplayOrientation, not from the device's natural position.
   */
  protected int mDisplayOrientation = 0;
  protected int mDeviceOrientation = 0;

  /**
   * Upper bound, in pixels, for the side of the viewport that runs across the display; see
   * getViewportSize.
   */
  private static final int VIEWPORT_MAX_SIZE = 720;

  private SensorManager mSensorManager;
  private Sensor mRotationSensor;

  public OrientedGLSurfaceView(Context context) {
    this(context, null);
  }

  public OrientedGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
  }

  /**
   * The context must be an Activity for this cast. A rotation outside the four Surface constants
   * leaves the result at 0.
   */
  private int getDisplayOrientation() {
    int displayRotation =
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
    int displayOrientation = 0;
    switch (displayRotation) {
      case Surface.ROTATION_0: {
        displayOrientation = 0;
        break;
      }
      case Surface.ROTATION_90: {
        displayOrientation = 90;
        break;
      }
      case Surface.ROTATION_180: {
        displayOrientation = 180;
        break;
      }
      case Surface.ROTATION_270: {
        displayOrientation = 270;
        break;
      }
    }
    return displayOrientation;
  }

  private void startDeviceRotationMonitoring() {
    // Readings arrive at the normal rate, and each one recomputes mDeviceOrientation from scratch,
    // so no history is kept.
    mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
  }

  private void stopDeviceRotationMonitoring() {
    // Removes this listener from every sensor it was registered for.
    mSensorManager.unregisterListener(this);
  }

  /**
   * Scales the surface down so that the side across the display is at most VIEWPORT_MAX_SIZE,
   * keeping the aspect ratio. For example, 1440x2560 at orientation 0 becomes 720 by ceil(2560 *
   * 0.5) = 1280. Smaller surfaces are returned unchanged.
   */
  protected Size getViewportSize() {
    if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
      if (mSurfaceWidth > VIEWPORT_MAX_SIZE) {
        return new Size(VIEWPORT_MAX_SIZE,
            (int) Math.ceil(mSurfaceHeight * (((float) VIEWPORT_MAX_SIZE) / mSurfaceWidth)));
      }
    } else {
      // At 90 or 270 the height is capped instead. For example, 2560x1440 becomes ceil(2560 * 720
      // / 1440.0) = 1280 by 720.
      if (mSurfaceHeight > VIEWPORT_MAX_SIZE) {
        return new Size((int) Math.ceil(mSurfaceWidth * (((float) VIEWPORT_MAX_SIZE) / mSurfaceHeight)),
            VIEWPORT_MAX_SIZE);
      }
    }
    return new Size(mSurfaceWidth, mSurfaceHeight);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
      int uiRotation;
      // Compute the roll angle of the device, normalized into 0 to 360 degrees.
      float[] rotationMatrix = new float[9];
      SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
      float[] remappedMatrix = new float[9];
      // The remap uses -X and Z as the new X and Y axes before the angles are extracted.
      SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X,
          SensorManager.AXIS_Z, remappedMatrix);
      float[] orientations = new float[3];
      SensorManager.getOrientation(remappedMatrix, orientations);
      // Adding 360 before the modulo turns a negative roll into a positive one; for example, -30
      // becomes 330, which falls in the ROTATION_0 range.
      double roll = (Math.toDegrees(orientations[2]) + 360) % 360;
      // ROTATION_0 : 0 ~ 45.0f, 315 ~ 360 , ROTATION_90 : 45 ~ 135.0 ,
      // ROTATION_180 : 135 ~ 225, ROTATION_270: 225 ~ 315
      if ((0 <= roll && roll <= 45) || (315 <= roll)) {
        uiRotation = Surface.ROTATION_0;
      } else if (45 <= roll && roll <= 135) {
        uiRotation = Surface.ROTATION_90;
      } else if (135 <= roll && roll <= 225) {
        uiRotation = Surface.ROTATION_180;
      } else {
        uiRotation = Surface.ROTATION_270;
      }
      // For example, a roll of 100 gives 90; with mDisplayOrientation 270, the stored value
      // becomes (90 - 270 + 360) % 360 = 180.
      switch (uiRotation) {
        case Surface.ROTATION_0: {
          mDeviceOrientation = 0;
          break;
        }
        case Surface.ROTATION_90: {
          mDeviceOrientation = 90;
          break;
        }
        case Surface.ROTATION_180: {
          mDeviceOrientation = 180;
          break;
        }
        case Surface.ROTATION_270: {
          mDeviceOrientation = 270;
          break;
        }
      }

      // Device orientation relative to the display orientation.
      mDeviceOrientation = (mDeviceOrientation - mDisplayOrientation + 360) % 360;
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    super.onSurfaceChanged(gl, width, height);

    // Re-read on every resize as well as on creation, so getViewportSize and the sensor math use
    // the rotation current at the last resize.
    mDisplayOrientation = getDisplayOrientation();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    super.onSurfaceCreated(gl, config);

    mDisplayOrientation = getDisplayOrientation();

    // Sensor listening begins with the GL surface; surfaceDestroyed is where it is removed.
    startDeviceRotationMonitoring();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Listening is stopped before the base class tears the surface down.
    stopDeviceRotationMonitoring();
    super.surfaceDestroyed(holder);
  }
}
