package com.aldatix.apps.photoLab.DrawingView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.aldatix.apps.photoLab.imaging.ShimmerFiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Stamps brushBitmap at every recorded touch point. The point lists are static, so strokes outlive
 * this view and every instance shares and draws the same ones.
 */
public class SingleBrushDrawingView extends View {
    Context context;
    /**
     * the brush image that is stamped on the canvas at every recorded point
     */
    public Bitmap brushBitmap;

    /**
     * the list that tracks all of the points
     */
    public static List<Point> strokePoints = new ArrayList<>(100);
    /**
     * where every finished stroke ends: the index its next stroke starts at
     */
    public static ArrayList<Integer> strokeEnds = new ArrayList<>();


    /**
     * Width and height of the brush bitmap in pixels, used to centre each stamp on the finger.
     */
    private Point brushSize;

    public SingleBrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // load the brush bitmap
        initBitmap();
    }

    public SingleBrushDrawingView(Context context) {
        super(context);
        this.context = context;
        initBitmap();

    }

    private final void initBitmap() {
        // decode the brush bitmap that is used
        // as small blocks to draw on the main canvas

        brushBitmap = BitmapFactory.decodeResource(context.getResources(), ShimmerFiles.defaultBrushRes);
        // Must follow the decode: a null bitmap from decodeResource would throw here.
        brushSize = new Point(brushBitmap.getWidth(), brushBitmap.getHeight());

    }

    public void redraw() {
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every point is redrawn on each frame, so drawing time grows with the total number of
        // points. strokeEnds plays no part in drawing.
        for (Point point : strokePoints) {
            canvas.drawBitmap(brushBitmap, point.x, point.y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Shift by half the brush so the stamp is centred under the finger. For example, a
                // 40x40 brush touched at (100,100) is drawn from (80,80).
                strokePoints.add(new Point(event.getX() - brushSize.x / 2.f, event.getY() - brushSize.y / 2.f));
                invalidate();
                Log.e("Action", "down");
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                Log.e("Action", "Move");
                strokePoints.add(new Point(event.getX() - brushSize.x / 2.f, event.getY() - brushSize.y / 2.f));
                invalidate();
            }
            break;

            case MotionEvent.ACTION_UP: {
                Log.e("Action", "up");
                // The size is the index the next stroke starts at, which undo walks back to.
                strokeEnds.add(strokePoints.size());
            }
            break;

        }


        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }

    public static final class Point {
        public final float x, y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
