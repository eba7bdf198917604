/*
 * Robolectric tests, drawn with native graphics, of three custom views: a frame layout that shows
 * its children only through a mask bitmap, an adapter row that loads an image file through Glide,
 * and a touch image view that zooms when two fingers spread. Each test builds its view in a fresh
 * activity and gives it an exact size. It then draws the view into a bitmap and checks single
 * pixels. The private helpers build a two-pointer touch event centred on (200, 200) and render a
 * laid-out view to read one pixel.
 */
package com.aldatix.apps.photoLab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldatix.apps.photoLab.MaskableFrameLayout.MaskableFrameLayout;
import com.bumptech.glide.GlideForTests;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cyvotor.portra.Subfile.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    @Test
    public void childrenShowOnlyWhereTheMaskIsOpaque() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MaskableFrameLayout layout = new MaskableFrameLayout(activity);
        View child = new View(activity);
        child.setBackgroundColor(Color.RED);
        layout.addView(child);
        // The mask is half the layout's size: its opaque left half covers the layout's left half.
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Only pixel (0,0) is set, so pixel (1,0) stays transparent and the mask has one opaque
        // and one clear column.
        mask.setPixel(0, 0, Color.BLACK);
        layout.setMask(new BitmapDrawable(activity.getResources(), mask));
        // Exact specs fix the layout at 4x2, so each mask pixel covers a 2x2 block; without
        // measure and layout the view would have no size to draw.
        layout.measure(View.MeasureSpec.makeMeasureSpec(4, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 4, 2);

        Bitmap out = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(out));
        // Pixel (0,1) lies under the opaque column, so the red child shows; (3,1) lies under the
        // clear column, so nothing is drawn there.
        assertEquals(Color.RED, out.getPixel(0, 1));
        assertEquals(Color.TRANSPARENT, out.getPixel(3, 1));

        // With the mask removed the child shows everywhere; the bitmap is erased first so the
        // check reads only this second draw.
        layout.setMask(null);
        out.eraseColor(Color.TRANSPARENT);
        layout.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(3, 1));
    }

    @Test
    public void aCreationRowShowsItsImageFile() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Glide must be set up for this activity before the adapter asks it to load.
        GlideForTests.setUp(activity);
        File file = new File(activity.getFilesDir(), "saved.png");
        // A solid blue 30x20 PNG is written to app storage; the adapter is given only its path.
        Bitmap saved = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageAdapter adapter = new ImageAdapter(activity, new ArrayList<>(Arrays.asList(file.getPath())));
        // Position 0 is the only path in the list; the new FrameLayout serves as the parent for
        // the inflated row.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        activity.setContentView(row);
        // The image is loaded once the row is laid out, and cropped to the view's size.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ImageView image = row.findViewById(R.id.Iv_details_img);
        // getCurrent unwraps the drawable to Glide's bitmap drawable; the cast fails if no loaded
        // image has reached the view.
        Bitmap shown = ((GlideBitmapDrawable) image.getDrawable().getCurrent()).getBitmap();
        // Both sizes are joined into one string so a failure shows width and height together.
        assertEquals(image.getWidth() + "x" + image.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        // The centre pixel is checked because cropping keeps the middle of the image.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void spreadingTwoFingersZoomsTheImage() {
        TouchImageView view = new TouchImageView(Robolectric.setupActivity(Activity.class));
        // Fitted into 400x400 the 20x10 image fills y 100..300, red on the left half.
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Fills the left 10x10 half: i % 10 gives x 0..9 and i / 10 gives y 0..9.
        for (int i = 0; i < 100; i++) {
            image.setPixel(i % 10, i / 10, Color.RED);
        }
        view.setImageBitmap(image);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The fit scale is 400 / 20 = 20, so before zooming the point (100, 50) lies above the
        // image and reads transparent.
        view.layout(0, 0, 400, 400);
        assertEquals(Color.TRANSPARENT, pixelAt(view, 100, 50));

        // The first finger goes down at (100, 200), the same spot as the left pointer of the first
        // two-finger event, where distance is 100.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The second pointer, index 1, goes down; the action carries that index in the bits above
        // ACTION_POINTER_INDEX_SHIFT.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // The gap between the fingers grows from 200 to 260 and then to 520 pixels, always centred
        // on (200, 200).
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 130));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 260));
        // Twice the size about the centre: the image now fills the view's height.
        assertEquals(Color.RED, pixelAt(view, 100, 50));
    }

    /** Fingers at distance from the centre, left and right of it. */
    private static MotionEvent twoFingers(int action, float distance) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1, so the two pointers are told
        // apart.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The x values are 200 minus and plus distance on the line y = 200, so the fingers are 2 ×
        // distance apart and their midpoint is the view's centre.
        coords[0].x = 200 - distance;
        coords[1].x = 200 + distance;
        coords[0].y = coords[1].y = 200;
        // Two pointers with x and y precision 1, and zero meta state, button state, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static int pixelAt(View view, int x, int y) {
        // The bitmap takes the view's laid-out size; on a view that was never laid out,
        // createBitmap would get zero and throw.
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(x, y);
    }
}
