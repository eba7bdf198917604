/*
 * Hosts an OpenGL ES 2.0 surface that is its own renderer and draws on demand until start switches
 * it to continuous rendering and stop switches it back. The renderer callbacks record the surface
 * size in two protected fields. onDrawFrame then uses that size to reset the window viewport on
 * every frame, and subclasses build on these callbacks. Nested types provide a listener for size,
 * viewport and teardown events, and a plain width and height pair. The static GL helpers create
 * textures, offscreen framebuffers and shaders, build vertex buffers, draw a textured quad into a
 * framebuffer and delete GL objects.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
  /**
   * Holds the last size passed to onSurfaceChanged; both stay 0 until that first call, so a frame
   * drawn earlier gets an empty viewport.
   */
  protected int mSurfaceWidth;
  protected int mSurfaceHeight;

  public BaseGLSurfaceView(Context context) {
    this(context, null);
  }

  public BaseGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeGLES();
  }

  /**
   * The client version has to be set before setRenderer, and setRenderMode only works after it, so
   * these three calls must stay in this order.
   */
  private void initializeGLES() {
    setEGLContextClientVersion(2);
    setRenderer(this);
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
  }

  /**
   * Only continuous mode counts as started; the initial on-demand mode set in initializeGLES reads
   * as stopped.
   */
  public boolean isStarted() {
    return getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // Clears whatever framebuffer is bound at the time, then rebinds framebuffer 0 (the window)
    // with its full-size viewport, so code running after this call draws to the window.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    this.mSurfaceWidth = width;
    this.mSurfaceHeight = height;

    GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Uses an opaque black clear color and culls back faces, with clockwise winding as front. The
    // camera quad in CameraFrameProvider starts with (-1,-1), (-1,1), (1,-1), which runs
    // clockwise, so it is kept.
    GLES20.glClearColor(0f, 0f, 0f, 1);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    GLES20.glCullFace(GLES20.GL_BACK);
    GLES20.glFrontFace(GLES20.GL_CW);
  }

  /**
   * In continuous mode the render thread calls onDrawFrame repeatedly; after stop, frames are
   * drawn only when a render is requested.
   */
  public void start() {
    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
  }

  public void stop() {
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    super.surfaceDestroyed(holder);
  }

  /**
   * Notifications that carry a display and a device orientation, plus a teardown notice;
   * CameraFrameProvider and ImageFrameProvider override methods with these same signatures.
   */
  public interface SurfaceListener {
    void onSizeChanged(int displayOrientation, int deviceOrientation);
    void onViewportChanged(int displayOrientation, int deviceOrientation);
    void onSurfaceDestroyed();
  }

  /**
   * Immutable pair with private fields and no setters; getViewportSize in OrientedGLSurfaceView
   * returns one.
   */
  public static class Size {
    private int width;
    private int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }

  public static class GLUtils {
    /**
     * Generates one texture name and leaves it bound to target, so a caller can upload data right
     * away; createFramebuffer relies on this for glTexImage2D. Nearest filtering needs no mipmaps
     * for the texture to be complete.
     */
    public static int createTexture(int target) {
      int[] texture = new int[1];
      GLES20.glGenTextures(1, texture, 0);
      GLES20.glBindTexture(target, texture[0]);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

      return texture[0];
    }

    /**
     * Allocates a width by height RGBA texture with no initial data and attaches it as color
     * attachment 0 of a new framebuffer. Returns the framebuffer name and writes the texture name
     * into outFramebufferTextureId[0], which needs at least one slot.
     */
    public static int createFramebuffer(int width, int height, int[] outFramebufferTextureId) {
      int[] saveFramebuffer = new int[1];
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, saveFramebuffer, 0);
      int[] framebuffer = new int[1];
      GLES20.glGenFramebuffers(1, framebuffer, 0);
      int framebufferTexture = GLUtils.createTexture(GLES20.GL_TEXTURE_2D);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
          GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      outFramebufferTextureId[0] = framebufferTexture;

      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, framebufferTexture, 0);
      // The binding read on entry is restored in both branches, so the caller's render target is
      // unchanged on return; the new texture stays bound to GL_TEXTURE_2D.
      if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, saveFramebuffer[0]);
      } else {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, saveFramebuffer[0]);
      }

      return framebuffer[0];
    }

    /**
     * Returns the shader name, or 0 if compilation fails; the failed shader is deleted first and
     * its info log is not read.
     */
    public static int compileShader(String shaderCode, int shaderType) {
      int shader = GLES20.glCreateShader(shaderType);
      GLES20.glShaderSource(shader, shaderCode);
      GLES20.glCompileShader(shader);
      int[] compiled = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
      if (compiled[0] == 0) {
        GLES20.glDeleteShader(shader);
        shader = 0;
      }

      return shader;
    }

    /**
     * Direct, native-order buffer that GL can read in place. Position is reset to 0 so GL reads
     * from the first value.
     */
    public static FloatBuffer toFloatBuffer(float[] values) {
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * Float.BYTES);
      byteBuffer.order(ByteOrder.nativeOrder());

      FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
      floatBuffer.put(values);
      floatBuffer.position(0);

      return floatBuffer;
    }

    /**
     * Draws a four-vertex triangle strip into framebuffer with program, sampling texture on unit
     * 0. The program must declare vPosition, vTexCoord and sTexture, and each FloatBuffer must
     * hold four x,y pairs. The program stays in use afterwards and target is left unbound.
     */
    public static void drawTexturedQuad(int framebuffer,
                                        int width,
                                        int height,
                                        int program,
                                        int texture,
                                        int target,
                                        FloatBuffer vertexBuffer,
                                        FloatBuffer texCoordBuffer) {
      // The same four-int array first holds the framebuffer binding, copied out to
      // saveFramebuffer, and is then overwritten by the viewport x, y, width and height that are
      // restored at the end.
      int[] savedState = new int[4];
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedState, 0);
      int saveFramebuffer = savedState[0];
      GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedState, 0);
      GLES20.glViewport(0, 0, width, height);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
      GLES20.glUseProgram(program);

      int positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
      int texCoordHandle = GLES20.glGetAttribLocation(program, "vTexCoord");
      int textureHandle = GLES20.glGetUniformLocation(program, "sTexture");

      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(target, texture);
      GLES20.glUniform1i(textureHandle, 0);

      // With no buffer objects bound, glVertexAttribPointer reads the FloatBuffers as client
      // memory instead of as offsets into a buffer.
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

      GLES20.glEnableVertexAttribArray(positionHandle);
      GLES20.glEnableVertexAttribArray(texCoordHandle);

      // A stride of 2 * Float.BYTES = 8 bytes matches tightly packed pairs.
      GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, vertexBuffer);
      GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, texCoordBuffer);
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

      GLES20.glDisableVertexAttribArray(positionHandle);
      GLES20.glDisableVertexAttribArray(texCoordHandle);

      GLES20.glBindTexture(target, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, saveFramebuffer);
      GLES20.glViewport(savedState[0], savedState[1], savedState[2], savedState[3]);
    }

    /**
     * Both delete helpers wrap the single name in an array because the GLES20 calls take arrays.
     */
    public static void deleteTexture(int textureId) {
      int[] textures = {textureId};
      GLES20.glDeleteTextures(1, textures, 0);
    }

    public static void deleteFramebuffer(int framebufferId) {
      int[] framebuffers = {framebufferId};
      GLES20.glDeleteFramebuffers(1, framebuffers, 0);
    }
  }
}
