/*
 * Base GL view that creates a native engine for each surface, pulls frames from an optional
 * FrameProvider and passes them to subclasses through renderFrame. On every draw it asks the
 * provider to update, reads its frame id and transform matrix, notifies frame handlers when the
 * frame changed, and then renders at the viewport size. Raw pixel frames pushed back by the
 * provider go to the same handlers with rotation data, and touches fan out to listeners, including
 * a touch extension replaced with each engine.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.linecorp.kuru.KuruEngine;
import com.linecorp.kuru.service.extension.KuruTouchExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class KuruRenderView extends OrientedGLSurfaceView implements FrameProvider.FrameDataListener {
    static {
        System.loadLibrary("kuru-service");
    }

    private long mEngineHandle = 0;
    private KuruTouchExtension mTouchExtension;
    private FrameProvider mFrameProvider;

    public List<FrameHandler> mFrameHandlers = new ArrayList<>();
    /**
     * Copy-on-write, so iteration in onTouchEvent sees a snapshot while onSurfaceChanged swaps the
     * touch extension out and in.
     */
    public List<OnTouchListener> mTouchListeners = new CopyOnWriteArrayList<>();

    public KuruRenderView(Context context) {
        super(context);
        // Each construction runs engine initialization, which is what lets later release calls
        // take effect.
        KuruEngine.initialize(context);
    }

    public KuruRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KuruEngine.initialize(context);
    }

    public void addFrameHandler(FrameHandler handler) {
        mFrameHandlers.add(handler);
    }

    public void addTouchListener(OnTouchListener touchListener) {
        mTouchListeners.add(touchListener);
    }

    public FrameProvider getFrameProvider() {
        return mFrameProvider;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        super.onAccuracyChanged(sensor, accuracy);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        super.onDrawFrame(unused);

        int frameIdx = 0;
        // Without a provider, frame id 0 and an all-zero matrix go to renderFrame.
        float[] matrix = new float[16];

        if (mFrameProvider != null) {
            // updateFrame reports whether a new frame arrived; handlers are notified only then,
            // not on every draw.
            boolean frameUpdated = mFrameProvider.updateFrame(mDisplayOrientation);
            frameIdx = mFrameProvider.getFrameId();
            matrix = mFrameProvider.getTransformMatrix();

            if (frameUpdated) {
                for (FrameHandler handler : mFrameHandlers) {
                    handler.onFrameProviderReady(getFrameProvider());
                }
            }
        }
        BaseGLSurfaceView.Size viewportSize = getViewportSize();

        renderFrame(frameIdx, viewportSize.getWidth(), viewportSize.getHeight(), matrix);
    }

    @Override
    public void onFrameDataReceived(byte[] pixels, int width, int height, int stride) {
        // Only a provider that was given this view as its listener calls back, so mFrameProvider
        // is expected to be non-null here.
        int displayRotationNeeded = mFrameProvider.getDisplayRotation(mDisplayOrientation);
        int deviceRotationNeeded = mFrameProvider.getDeviceRotation(mDeviceOrientation);
        for (FrameHandler handler : mFrameHandlers) {
            handler.onFrameReceived(mFrameProvider, pixels, width, height, stride, mFrameProvider.isFlipped(), displayRotationNeeded, deviceRotationNeeded);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        super.onSurfaceChanged(unused, width, height);

        // A surface change rebuilds the engine: the previous handle is released first, then a
        // fresh one is created and made active.
        if (mEngineHandle != 0) {
            KuruEngine.release(mEngineHandle);
        }
        mEngineHandle = KuruEngine.createEngine();
        KuruEngine.active(mEngineHandle);
        // The old touch extension is unregistered before the new one is added, so only one
        // extension receives touches.
        removeTouchListener(mTouchExtension);
        mTouchExtension = new KuruTouchExtension();
        addTouchListener(mTouchExtension);

        if (mFrameProvider != null) {
            // For example, a 1080x1920 surface gives a scale of 0.5625.
            mFrameProvider.setScale((float) width / height);
            mFrameProvider.onViewportChanged(mDisplayOrientation, mDeviceOrientation);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);

        if (mFrameProvider != null) {
            mFrameProvider.onSizeChanged(mDisplayOrientation, mDeviceOrientation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = super.onTouchEvent(event);
        for (OnTouchListener listener : mTouchListeners) {
            // The non-short-circuit OR calls every listener even after one has handled the event;
            // the result is true if any of them handled it.
            returnValue = listener.onTouch(this, event) | returnValue;
        }
        return returnValue;
    }

    public void removeFrameHandler(FrameHandler handler) {
        mFrameHandlers.remove(handler);
    }

    public void removeTouchListener(OnTouchListener touchListener) {
        mTouchListeners.remove(touchListener);
    }

    protected abstract void renderFrame(int frameIdx, int width, int height, float[] matrix);

    public void setFrameProvider(FrameProvider frameProvider) {
        // Detaching the old provider stops it from pushing pixel data into this view.
        if (mFrameProvider != null) {
            mFrameProvider.setFrameListener(null);
        }
        mFrameProvider = frameProvider;
        mFrameProvider.setFrameListener(this);
        // Before the first surface size is known, the scale falls back to 1.0.
        mFrameProvider.setScale(mSurfaceHeight == 0 ? 1.0f : (float) mSurfaceWidth / mSurfaceHeight);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The provider is notified before the base class handles the destruction.
        if (mFrameProvider != null) {
            mFrameProvider.onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);

        removeTouchListener(mTouchExtension);
        // The handle is reset to 0 so that onSurfaceChanged does not release it again.
        KuruEngine.release(mEngineHandle);
        mEngineHandle = 0;
    }
}
