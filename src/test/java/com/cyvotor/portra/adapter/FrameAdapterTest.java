package com.cyvotor.portra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.aldatix.apps.photoLab.R;
import com.b.a.d.d.a.j;
import com.b.a.d.d.b.b_2;
import com.b.a.e_2;
import com.b.a.h.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAdapterTest {

    @Test
    public void listsTheAssetFramesAndShowsTheSelectedOneFittedToTheSwitcher() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageSwitcher switcher = new ImageSwitcher(activity);
        FrameAdapter adapter = new FrameAdapter(activity, switcher);
        switcher.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        switcher.layout(0, 0, 200, 200);

        assertEquals(3, adapter.getFrameCount());
        assertEquals("Classic Lace Gold", adapter.getFrameName(0) + " " + adapter.getFrameName(1) + " " + adapter.getFrameName(2));

        adapter.setFrameImage(1);
        assertEquals(1, adapter.getSelectedFrameIndex());
        // As the editor reads it when saving: 400x500 Frames/02_Lace.png fitted into 200x200.
        Bitmap frame = ((j) ((ImageView) switcher.getCurrentView()).getDrawable()).b();
        assertEquals("160x200", frame.getWidth() + "x" + frame.getHeight());
        assertEquals(Color.parseColor("#F48FB1"), frame.getPixel(2, 100));
        assertEquals(Color.TRANSPARENT, frame.getPixel(80, 100));
    }

    @Test
    public void aFailedRequestReachesTheListenerAndLeavesThePlaceholder() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageView view = new ImageView(activity);
        final List<Exception> failures = new ArrayList<>();
        e_2.b(activity).a(Uri.parse("file:///android_asset/Frames/none.png")).a(R.drawable.thumb_2_raspberry)
                .a(new d_2<Uri, b_2>() {
                    @Override
                    public boolean a(Exception e, Uri model, com.b.a.h.b.j<b_2> target, boolean isFirstResource) {
                        failures.add(e);
                        return false;
                    }

                    @Override
                    public boolean a(b_2 resource, Uri model, com.b.a.h.b.j<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        throw new AssertionError("no image there");
                    }
                }).a(view);

        assertTrue(failures.get(0) instanceof FileNotFoundException);
        assertEquals(R.drawable.thumb_2_raspberry, org.robolectric.Shadows.shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
