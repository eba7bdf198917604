/*
 * Drives ContentView's GL renderer callbacks by hand on a 4x6 surface and checks three behaviours.
 * Load listeners fire once per newly selected content around its first render. Seek bar values
 * handed to a NodeRenderer show up only after a render. A capture request is answered by a later
 * render with a bitmap of the surface size, or null on an empty surface. AsyncTasks run inline and
 * the main looper is idled after each frame, so posted results arrive before the assertions.
 */
package com.cyvotor.portra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.render.NodeRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests call the GL callbacks as the GL thread would: under Robolectric none runs by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentViewTest {
    private final List<String> events = new ArrayList<>();
    private ContentView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new ContentView(activity);
        // Runs AsyncTask work on the calling thread; this must be set before any render so that
        // work started by a frame finishes inside that frame.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view.onSurfaceCreated(null, null);
        // The capture test expects bitmaps of exactly this 4x6 size.
        view.onSurfaceChanged(null, 4, 6);
    }

    private void render() {
        view.onDrawFrame(null);
        // Idling the main looper delivers what the frame posted to the UI thread, such as listener
        // calls and captured bitmaps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSelectedContentIsAnnouncedAroundItsFirstRenderOnly() {
        final NodeRenderer renderer = new NodeRenderer(view);
        view.setContentLoadListener(new ContentView.ContentLoadedListener() {
            @Override
            public void onPreRenderLoaded(long id) {
                events.add("pre");
                // A scale set here is expected to show in the onLoaded call for the same content,
                // so "pre" must come before the load completes.
                renderer.setTagNodeScale(1.5f);
            }

            @Override
            public void onLoaded(ContentBase content) {
                events.add("loaded " + content.getUid() + " at scale " + renderer.getTagNodeScale());
            }
        });
        // A render with no content loaded is expected to announce nothing.
        render();
        view.loadContent(content("c01"));
        render();
        // A second render of the same content adds no events.
        render();
        view.loadContent(content("c02"));
        render();
        // Loading c01 again after c02 counts as a new selection and is announced again.
        view.loadContent(content("c01"));
        render();
        assertEquals("[pre, loaded c01 at scale 1.5, pre, loaded c02 at scale 1.5, pre, loaded c01 at scale 1.5]",
                events.toString());
    }

    @Test
    public void seekBarValuesReachTheTagNodeAtTheNextRender() {
        ScaleSeekBar scale = new ScaleSeekBar(view.getContext());
        OpacitySeekBar opacity = new OpacitySeekBar(view.getContext());
        scale.setProgress(35);
        opacity.setProgress(35);
        NodeRenderer renderer = new NodeRenderer(view);
        renderer.setTagNodeScale(scale.getSeekScaleValue());
        renderer.setTagNodeOpacity(opacity.getSeekScaleValue());
        // The renderer still gives the defaults 1.0 and 1.0 until a frame is drawn.
        assertEquals("1.0 1.0", renderer.getTagNodeScale() + " " + renderer.getTagNodeOpacity());
        render();
        // Progress 35 is expected to become scale 1.35 and opacity 0.35.
        assertEquals("1.35 0.35", renderer.getTagNodeScale() + " " + renderer.getTagNodeOpacity());
        scale.setProgress(0);
        assertEquals(1.0f, scale.getSeekScaleValue(), 0);
    }

    @Test
    public void captureReadsTheNextRenderedFrame() {
        final List<Bitmap> captures = new ArrayList<>();
        view.capture(captures::add);
        // No capture is taken at request time.
        assertEquals(0, captures.size());
        render();
        render();
        // Two renders yield a single capture: the request is answered once, not on every frame.
        assertEquals(1, captures.size());
        assertEquals("4x6", captures.get(0).getWidth() + "x" + captures.get(0).getHeight());

        // With a 0x0 surface, the capture callback is expected to receive null instead of a
        // bitmap.
        view.onSurfaceChanged(null, 0, 0);
        view.capture(captures::add);
        render();
        assertNull(captures.get(1));
    }

    private static ContentBase content(String uid) {
        ContentBase content = new ContentBase();
        content.setUid(uid);
        return content;
    }
}
