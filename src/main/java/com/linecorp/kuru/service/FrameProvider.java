/*
 * Base for frame sources that a render view drives through update and query calls; subclasses
 * supply size, frame id, matrix and rotations, while this class keeps a scale and the listener
 * that receives raw pixel data.
 */
package com.linecorp.kuru.service;

public abstract class FrameProvider implements BaseGLSurfaceView.SurfaceListener {
    protected FrameDataListener frameListener;
    protected float scale = 1.0f;

    public abstract boolean isFlipped();
    public abstract int getFrameId();
    public abstract float[] getTransformMatrix();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract boolean updateFrame(int displayOrientation);
    public abstract int getDisplayRotation(int displayOrientation);
    public abstract int getDeviceRotation(int deviceOrientation);

    public void setScale(float scale) {
        this.scale = scale;
    }

    public interface FrameDataListener {
        void onFrameDataReceived(byte[] pixels, int width, int height, int stride);
    }

    public float getAspectRatio() {
        // A zero height yields 1.0 instead of dividing by zero; for example, 1280x720 gives about
        // 1.78.
        return getHeight() == 0 ? 1.0f : (float) getWidth() / getHeight();
    }

    protected float getAdjustedScale() {
        return (scale / getAspectRatio());
    }

    public void setFrameListener(FrameDataListener listener) {
        this.frameListener = listener;
    }
}
