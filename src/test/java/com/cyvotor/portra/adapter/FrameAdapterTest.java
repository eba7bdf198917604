/*
 * Checks that a FrameAdapter built over an ImageSwitcher lists three asset frames by name. It then
 * checks that, once a frame is selected and queued main-thread work has run, the switcher shows
 * that frame's bitmap scaled to the switcher's laid-out size. Glide is set up for tests on the
 * activity before the adapter is made.
 */
package com.cyvotor.portra.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.bumptech.glide.GlideForTests;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAdapterTest {

    @Test
    public void listsTheAssetFramesAndShowsTheSelectedOneFittedToTheSwitcher() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GlideForTests.setUp(activity);
        ImageSwitcher switcher = new ImageSwitcher(activity);
        FrameAdapter adapter = new FrameAdapter(activity, switcher);
        // The switcher must have a 200x200 size before a frame is set, because the expected fitted
        // size depends on these bounds.
        switcher.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        switcher.layout(0, 0, 200, 200);

        assertEquals(3, adapter.getFrameCount());
        // Joining the names with spaces lets one comparison check all three and their order.
        assertEquals("Classic Lace Gold", adapter.getFrameName(0) + " " + adapter.getFrameName(1) + " " + adapter.getFrameName(2));

        adapter.setFrameImage(1);
        // The image is expected to arrive only after queued main-thread work runs, so the looper
        // is idled before the drawable is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getSelectedFrameIndex());
        // As the editor reads it when saving: 400x500 Frames/02_Lace.png fitted into 200x200.
        Bitmap frame = ((GlideBitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable()).getBitmap();
        // Fitting 400x500 into 200x200 scales by min(200/400, 200/500) = 0.4, which gives 160x200.
        assertEquals("160x200", frame.getWidth() + "x" + frame.getHeight());
        assertEquals(Color.parseColor("#F48FB1"), frame.getPixel(2, 100));
        // Pixel (2, 100) lies at the frame's left edge and (80, 100) in its middle; the test
        // expects the edge coloured and the middle see-through.
        assertEquals(Color.TRANSPARENT, frame.getPixel(80, 100));
    }
}
