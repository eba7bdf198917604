/*
 * Feeds 1280x720 frames from the legacy Camera API into GL. The camera previews into a
 * SurfaceTexture backed by an external OES texture, and each frame is copied by a small shader
 * program into an offscreen RGBA framebuffer whose texture is exposed as the frame id. GL objects
 * are built and the camera opened in onSizeChanged, and everything is released in
 * onSurfaceDestroyed. updateFrame and the preview callback take turns through two flags, so at
 * most one preview buffer is forwarded between two copies. The transform matrix is rebuilt
 * whenever scale, display rotation or camera changes.
 */
package com.linecorp.kuru.service.provider;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.linecorp.kuru.service.BaseGLSurfaceView;
import com.linecorp.kuru.service.FrameProvider;
import com.linecorp.kuru.service.callback.ResultCallback;

import java.nio.FloatBuffer;

public class CameraFrameProvider extends FrameProvider
                                 implements Camera.PreviewCallback {
  private SurfaceTexture surfaceTexture;
  private int oesTexture;

  private int vertexShader;
  private int fragmentShader;
  private int program;

  private int framebuffer;
  private int framebufferTexture;

  /**
   * displayRotation is in degrees and arrives through onSizeChanged, onViewportChanged or
   * updateFrame. cameraOrientation is the mounting angle from CameraInfo. facing also serves as
   * the camera id, since openCamera stores the id there.
   */
  private int displayRotation = 0;
  private int cameraOrientation;
  private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

  private Camera camera;

  /**
   * Handshake flags shared by updateFrame and onPreviewFrame; see updateFrame.
   */
  private boolean needsFrame = true;
  private boolean previewing = false;
  private boolean frameAvailable = false;

  /**
   * These pair in order with the vertices below: corner (-1,-1) samples (0,1) and (1,1) samples
   * (1,0), so the copy flips the image vertically.
   */
  private static final FloatBuffer texCoordBuffer = BaseGLSurfaceView.GLUtils.toFloatBuffer(
      new float[] { 0, 1, 0, 0, 1, 1, 1, 0 });

  private static final FloatBuffer vertexBuffer = BaseGLSurfaceView.GLUtils.toFloatBuffer(new float[] { -1, -1,
      -1, 1,
      1, -1,
      1, 1 });

  private ResultCallback cameraCallback;

  /**
   * Static, so every instance shares it. updateTransform replaces the array instead of editing it,
   * so an array returned earlier by getTransformMatrix keeps its old values.
   */
  private static float[] transformMatrix = new float[16];
  static {
    Matrix.setIdentityM(transformMatrix, 0);
  }

  public CameraFrameProvider() {
  }

  /**
   * Returns displayRotation minus cameraOrientation for either facing without wrapping; for
   * example, 0 - 270 = -270, which rotateM accepts. Any other facing value throws.
   */
  private static int computeRotation(int displayRotation, int cameraOrientation, int facing) {
    switch (facing) {
      case Camera.CameraInfo.CAMERA_FACING_BACK:
        return displayRotation - cameraOrientation;

      case Camera.CameraInfo.CAMERA_FACING_FRONT:
        return displayRotation - cameraOrientation;

      default:
        throw new UnsupportedOperationException("Unsupported Facing");
    }
  }

  /**
   * Closes any open camera, then opens cameraId, which is stored as facing even if the open fails.
   * Continuous video focus is set only for the back camera, and the preview starts here only if
   * startPreview was called earlier.
   */
  private boolean openCamera(int cameraId) {
    boolean success = true;
    if (camera != null) {
      closeCamera();
    }
    try {
      facing = cameraId;
      camera = Camera.open(cameraId);
      Camera.Parameters parameters = camera.getParameters();
      if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      }

      parameters.setPreviewSize(1280, 720);
      camera.setParameters(parameters);
      camera.setPreviewTexture(surfaceTexture);
      if (previewing) {
        camera.startPreview();
      }

      // Size of one 1280x720 YV12 preview frame with 16-aligned luma and chroma strides.
      final int previewBufferW = 1280;
      final int previewBufferStride = ((int) Math.ceil(previewBufferW / 16.0)) * 16;
      final int previewBufferH = 720;
      // For 1280x720: luma is 1280 * 720 = 921600 bytes. The chroma stride is ceil(640 / 16.0) *
      // 16 = 640, so the two chroma planes take 640 * 360 * 2 = 460800 bytes, for a total of
      // 1382400 bytes.
      final int previewFrameSize =
          previewBufferStride * previewBufferH + ((int) Math.ceil(previewBufferStride / 2 / 16.0) * 16) * (previewBufferH / 2) * 2;
      // Only one buffer is queued; onPreviewFrame hands it back after each callback.
      camera.addCallbackBuffer(new byte[previewFrameSize]);
      camera.setPreviewCallbackWithBuffer(this);
      // Orientation and transform are refreshed only after the camera is set up, so an exception
      // above leaves the previous values in place.
      cameraOrientation = getCameraOrientation(cameraId);
      updateTransform();
      if (cameraCallback != null) {
        cameraCallback.onSuccess();
      }
    } catch (Exception e) {
      // Any failure is reported to the callback and turns into a false return.
      e.printStackTrace();
      if (cameraCallback != null) {
        cameraCallback.onError(e);
      }
      success = false;
    }
    return success;
  }

  /**
   * Returns the orientation of the first camera whose facing equals cameraId, or 0 if none
   * matches.
   */
  private int getCameraOrientation(int cameraId) {
    int cameraOrientation = 0;
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == cameraId) {
        cameraOrientation = cameraInfo.orientation;
        break;
      }
    }

    return cameraOrientation;
  }

  private boolean reopenCamera() {
    return openCamera(facing);
  }

  /**
   * The callback is cleared before the preview stops and the camera is released. Setting camera to
   * null makes openCamera and the preview methods skip it.
   */
  private void closeCamera() {
    if (camera != null) {
      camera.setPreviewCallbackWithBuffer(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * True for any displayRotation other than 90 and 270; getWidth and getHeight then report
   * 720x1280 instead of 1280x720.
   */
  private boolean hasSwappedAxes() {
    return !(displayRotation == 90 || displayRotation == 270);
  }

  /**
   * Applied to a point, the steps run in this order: the y mirror for the front camera, then the z
   * rotation from computeRotation, then aspect scaling. A scale of 0.5 stretches x by 2; a scale
   * of 2 stretches y by 2.
   */
  private void updateTransform() {
    transformMatrix = new float[16];
    Matrix.setIdentityM(transformMatrix, 0);

    float scale = getAdjustedScale();
    if (scale < 1f) {
      Matrix.scaleM(transformMatrix, 0, 1f / scale, 1f, 1f);
    } else {
      Matrix.scaleM(transformMatrix, 0, 1f, scale, 1f);
    }

    Matrix.rotateM(transformMatrix, 0, computeRotation(displayRotation, cameraOrientation, facing), 0, 0, 1);
    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      Matrix.scaleM(transformMatrix, 0, 1, -1, 1);
    }
  }

  @Override
  public int getWidth() {
    return hasSwappedAxes() ? 720 : 1280;
  }

  @Override
  public int getHeight() {
    return hasSwappedAxes() ? 1280 : 720;
  }

  /**
   * The front camera mirrors the orientation first. With cameraOrientation 270 and
   * displayOrientation 90, the front camera uses 270 and returns (270 - 270 + 360) % 360 = 0,
   * while the back camera returns 180.
   */
  @Override
  public int getDisplayRotation(int displayOrientation) {
    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      displayOrientation = 360 - displayOrientation;
    }

    return (cameraOrientation - displayOrientation + 360) % 360;
  }

  /**
   * Back camera: 90 gives (360 - 90 + 360) % 360 = 270. The front camera first maps 90 to 270 and
   * returns 90, and it maps 0 to 360, which still returns 0.
   */
  @Override
  public int getDeviceRotation(int deviceOrientation) {
    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      deviceOrientation = 360 - deviceOrientation;
    }

    return (360 - deviceOrientation + 360) % 360;
  }

  @Override
  public void setScale(float scale) {
    super.setScale(scale);
    updateTransform();
  }

  /**
   * Needs a current GL context, since it creates the OES texture, the SurfaceTexture, the copy
   * program and a 1280x720 framebuffer. The camera is reopened last because openCamera attaches it
   * to this new SurfaceTexture.
   */
  @Override
  public void onSizeChanged(int displayOrientation, int deviceOrientation) {
    this.displayRotation = displayOrientation;
    oesTexture = BaseGLSurfaceView.GLUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    surfaceTexture = new SurfaceTexture(oesTexture);

    String vertexShaderCode = "attribute vec2 vPosition;\n" +
        "attribute vec2 vTexCoord;\n" +
        "varying vec2 texCoord;\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "    texCoord = vTexCoord;\n" +
        "    gl_Position = vec4(vPosition.x, vPosition.y, 0.0, 1.0);\n" +
        "}";
    vertexShader = BaseGLSurfaceView.GLUtils.compileShader(vertexShaderCode, GLES20.GL_VERTEX_SHADER);

    String fragmentShaderCode = "#extension GL_OES_EGL_image_external : require\n" +
        "precision mediump float;\n" +
        "uniform samplerExternalOES sTexture;\n" +
        "varying vec2 texCoord;\n" +
        "\n" +
        "void main(void) {\n" +
        "    gl_FragColor = texture2D(sTexture, vec2(texCoord.x, texCoord.y));\n" +
        "}";
    fragmentShader = BaseGLSurfaceView.GLUtils.compileShader(fragmentShaderCode, GLES20.GL_FRAGMENT_SHADER);

    // The attribute and uniform names in these shaders match the ones drawTexturedQuad looks up.
    program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, vertexShader);
    GLES20.glAttachShader(program, fragmentShader);
    GLES20.glLinkProgram(program);

    int[] framebufferTextureId = new int[1];
    framebuffer = BaseGLSurfaceView.GLUtils.createFramebuffer(1280, 720, framebufferTextureId);
    framebufferTexture = framebufferTextureId[0];

    reopenCamera();
  }

  @Override
  public void onViewportChanged(int displayRotation, int deviceRotation) {
    this.displayRotation = displayRotation;
    updateTransform();
  }

  public void setCameraCallback(ResultCallback callback) {
    this.cameraCallback = callback;
  }

  /**
   * A change in display rotation rebuilds the transform. If no image is latched, updateTexImage
   * pulls the newest camera frame into the OES texture. When a frame is requested (on the first
   * call, or after onPreviewFrame), the OES texture is copied into the framebuffer, both flags
   * reset and true is returned; false means the frame texture is unchanged.
   */
  @Override
  public boolean updateFrame(int displayRotation) {
    if (this.displayRotation != displayRotation) {
      this.displayRotation = displayRotation;
      updateTransform();
    }
    if (!frameAvailable) {
      if (surfaceTexture != null) {
        surfaceTexture.updateTexImage();
      }

      frameAvailable = true;
    }

    if (needsFrame) {
      BaseGLSurfaceView.GLUtils.drawTexturedQuad(framebuffer,
          1280, 720, program,
          oesTexture, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
          vertexBuffer, texCoordBuffer);
      frameAvailable = false;
      needsFrame = false;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public float[] getTransformMatrix() {
    return transformMatrix;
  }

  @Override
  public int getFrameId() {
    return framebufferTexture;
  }

  /**
   * Sets facing without reopening the camera, so a different id takes effect only at the next
   * open. The preview starts now only if a camera and SurfaceTexture exist; otherwise openCamera
   * starts it, since previewing is now true.
   */
  public void startPreview(int cameraId) {
    previewing = true;
    facing = cameraId;
    if (camera != null) {
      if (surfaceTexture != null) {
        camera.startPreview();
      }
    }
  }

  @Override
  public boolean isFlipped() {
    return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  public boolean switchCamera(int cameraId) {
    return openCamera(cameraId);
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Forwards the buffer only while an image is latched and no copy is pending, then requests a
    // copy. The stride 1280 matches the luma stride computed in openCamera.
    if (frameAvailable && !needsFrame) {
      if (frameListener != null) {
        frameListener.onFrameDataReceived(data, 1280, 720, 1280);
      }
      needsFrame = true;
    }

    // The buffer goes back to the camera that delivered it. Only one buffer was added, so without
    // this no further callbacks would arrive.
    if (camera != null) {
      camera.addCallbackBuffer(data);
    }
  }

  @Override
  public void onSurfaceDestroyed() {
    // The camera is closed before its SurfaceTexture is released; the GL deletes that follow need
    // the context still current.
    closeCamera();

    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }

    BaseGLSurfaceView.GLUtils.deleteTexture(oesTexture);
    BaseGLSurfaceView.GLUtils.deleteFramebuffer(framebuffer);
    BaseGLSurfaceView.GLUtils.deleteTexture(framebufferTexture);
    framebuffer = 0;
    framebufferTexture = 0;

    GLES20.glDetachShader(program, vertexShader);
    GLES20.glDetachShader(program, fragmentShader);

    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(fragmentShader);
    GLES20.glDeleteProgram(program);
  }

  public int getFacing() {
    return facing;
  }

  public void restartPreview() {
    startPreview(facing);
  }

  /**
   * Clearing previewing also stops a later openCamera from starting the preview.
   */
  public void stopPreview() {
    previewing = false;
    if (camera != null) {
      camera.stopPreview();
    }
  }

  public boolean isPreviewing() {
    return previewing;
  }
}
