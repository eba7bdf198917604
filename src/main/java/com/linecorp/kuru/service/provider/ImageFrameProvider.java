/*
 * Serves one still image as a frame. The constructor reads the file into pixels and their size.
 * While the dirty flag is set, updateFrame uploads the pixels as a native-owned texture, whose id
 * getFrameId returns. Each upload also hands the pixels to the frame listener with a stride of
 * four bytes per pixel. The transform carries only aspect scaling and is recomputed on scale, size
 * and viewport changes; both rotation getters return fixed values.
 */
package com.linecorp.kuru.service.provider;

import android.opengl.Matrix;

import com.linecorp.kuru.service.FrameProvider;

/**
 * Frame provider that serves one PNG decoded in native code. The texture is uploaded on the first
 * updateFrame call after construction or after markDirty.
 */
public class ImageFrameProvider extends FrameProvider {
  /**
   * Native handle that owns the texture, with 0 meaning none; textureId is the GL name read from
   * that handle.
   */
  private long textureHandle;
  private int textureId;
  private byte[] pixels;

  private int width, height;
  private int stride;

  private boolean dirty = true;
  private float[] transform = new float[16];

  public ImageFrameProvider(String filename) {
    updateTransform();
    loadImage(filename);
  }

  @Override
  public void onSurfaceDestroyed() {
  }

  private static native byte[] nativeReadPng(String filename, int[] dimension);
  private static native long nativeCreateTexture(int width, int height, byte[] data);
  private static native int nativeGetTextureId(long textureHandle);
  private static native void nativeReleaseTexture(long textureHandle);

  private static final String ANDROID_ASSET_PREFIX = "file:///android_asset/";

  private void loadImage(String filename) {
    if (filename.startsWith(ANDROID_ASSET_PREFIX)) {
      filename = filename.substring(ANDROID_ASSET_PREFIX.length(), filename.length());
    }
    int[] dimension = new int[2];
    // dimension receives the width, then the height, from the native reader.
    pixels = nativeReadPng(filename, dimension);
    width = dimension[0];
    height = dimension[1];
    stride = width * 4;
  }

  private void uploadTexture() {
    // Any previous texture is released before a new one is created from the same pixels.
    if (textureHandle > 0) {
      nativeReleaseTexture(textureHandle);
      textureHandle = 0;
    }
    textureHandle = nativeCreateTexture(width, height, pixels);
    textureId = nativeGetTextureId(textureHandle);
    dirty = false;

    if (frameListener != null) {
      frameListener.onFrameDataReceived(pixels, width, height, stride);
    }
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getDisplayRotation(int displayOrientation) {
    // Fixed values that ignore the orientation passed in.
    return 180;
  }

  @Override
  public int getDeviceRotation(int deviceOrientation) {
    return 0;
  }

  @Override
  public void setScale(float scale) {
    super.setScale(scale);
    updateTransform();
  }

  @Override
  public void onSizeChanged(int displayOrientation, int deviceOrientation) {
    updateTransform();
  }

  @Override
  public void onViewportChanged(int displayOrientation, int deviceOrientation) {
    updateTransform();
  }

  @Override
  public boolean updateFrame(int displayOrientation) {
    // Returns true only on the call that uploads; later calls return false until markDirty.
    if (dirty) {
      uploadTexture();
      return true;
    } else {
      return false;
    }
  }

  private void updateTransform() {
    Matrix.setIdentityM(transform, 0);
    final float scale = getAdjustedScale();
    if (scale < 1f) {
      Matrix.scaleM(transform, 0, 1f / scale, 1f, 1f);
    } else {
      Matrix.scaleM(transform, 0, 1f, scale, 1f);
    }
  }

  @Override
  public float[] getTransformMatrix() {
    return transform;
  }

  @Override
  public int getFrameId() {
    return textureId;
  }

  @Override
  public boolean isFlipped() {
    return true;
  }

  /**
   * Apart from the replacement in uploadTexture, this is the only place the native texture is
   * released.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    nativeReleaseTexture(textureHandle);
    textureHandle = 0;
  }

  /**
   * The next updateFrame then re-uploads the same pixels and notifies the listener again.
   */
  public void markDirty() {
    dirty = true;
  }
}
