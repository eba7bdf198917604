/*
 * Forwards touches on a view to native code, after a native register call made for each new
 * instance. Positions are divided by the view's measured size, so x 540 on a 1080-wide view
 * becomes 0.5. Down and move send positions, up sends none, other actions are ignored, and every
 * event is reported as consumed.
 */
package com.linecorp.kuru.service.extension;

import android.view.MotionEvent;
import android.view.View;

public class KuruTouchExtension implements View.OnTouchListener {
  static {
    // The native library is loaded once, when the class is initialized, before any native method
    // can run.
    System.loadLibrary("kuru-service");
  }
  
  private static native void register();
  private static native void onTouchDown(float x, float y);
  private static native void onTouchMove(float x, float y);
  private static native void onTouchUp();

  public KuruTouchExtension() {
    register();
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        onTouchDown(motionEvent.getX() / view.getMeasuredWidth(), motionEvent.getY() / view.getMeasuredHeight());
        break;

      case MotionEvent.ACTION_MOVE:
        onTouchMove(motionEvent.getX() / view.getMeasuredWidth(), motionEvent.getY() / view.getMeasuredHeight());
        break;

      case MotionEvent.ACTION_UP:
        onTouchUp();
        break;
    }
    return true;
  }
}
