package com.cyvotor.portra.Subfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (from its own size up to MAX_ZOOM times) and, once
 * zoomed, moves with one.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4.0f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1.0f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The finger that stays after a pointer goes up is followed from where it is.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && zoom > 1.0f) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float next = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            zoomMatrix.postScale(next / zoom, next / zoom, detector.getFocusX(), detector.getFocusY());
            zoom = next;
            if (zoom == 1.0f) {
                // Back at its own size, the image is back in its place too.
                zoomMatrix.reset();
            }
            invalidate();
            return true;
        }
    }
}
