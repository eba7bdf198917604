/*
 * Drives the photo editor in Robolectric with native graphics. Before each test the content cache
 * is rebuilt and the sample's contents are loaded, and AsyncTasks are made to run inline. open()
 * starts the editor on a 40x50 photo and calls ContentView's surface callbacks by hand, standing
 * in for the GL thread. shown() renders one frame and reads the notification label. The tests
 * cover listing and downloading contents, a failed download, swipes that wrap around, saving and
 * sharing, and starting without a photo.
 */
package com.aldatix.apps.photoLab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatix.apps.photoLab.storage.ContentCache;
import com.aldatix.apps.photoLab.storage.ContentLoader;
import com.bumptech.glide.GlideForTests;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import com.cyvotor.portra.view.ContentView;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private EditorActivity editor;
    private ContentView view;

    /** As the splash does before: the sample's U.S. contents RASPBERRY, VIOLET (not downloaded), INDIGO. */
    @Before
    public void loadContents() throws Exception {
        // Clears the static instance so that getInstance builds a new cache for this test.
        Field instance = ContentCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ContentLoader.loadContents(app, "us", new PrepareLoaderListener() {
            @Override
            public void onCompletion(boolean succeeded) {
            }
        });
        // Runs what the load posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // Background tasks (the view's load notice, the save, the frame's load) run at once, their
        // results on idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GlideForTests.setUp(app);
    }

    private void open() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        ScreensTest.savePng(photo, 40, 50, Color.BLUE);
        Intent intent = new Intent(app, EditorActivity.class).putExtra("EXTRA_PHOTO_PATH", photo.getPath());
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        view = editor.findViewById(R.id.surfaceView);
        // No GL context exists here, so the surface callbacks get null and a size equal to the
        // photo's.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 40, 50);
        // Lets posts that are delayed up to 100ms run, so the first content's load is handled.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("RASPBERRY", shown());
    }

    /** What the notification label shows once the view has rendered a frame, as the GL thread would. */
    private String shown() {
        // Stands in for the GL thread: the frame runs ContentView.renderFrame, and idling the main
        // looper delivers the UI-thread load notice that sets the label.
        view.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) editor.findViewById(R.id.notificationLabelView)).getText().toString();
    }

    private String swipe(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway and an up, 10ms apart, starting at (200, 200); a negative dx swipes
        // left.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        return shown();
    }

    @Test
    public void editorListsContentsAndDownloadsTheSelectedOne() throws Exception {
        open();
        RecyclerView list = editor.findViewById(R.id.recyclerViewContent);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.filterTextView)).getText().toString());
        }
        // VIOLET is listed even though it is not downloaded, in the order the contents were
        // loaded.
        assertEquals("[RASPBERRY, VIOLET, INDIGO]", names.toString());

        File violet = ContentCache.getInstance(app).getFilterFile("c03", false);
        assertTrue(!violet.exists());
        // Clicking the second row starts VIOLET's download; with the inline executor, idling
        // finishes it.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(violet.exists());
        assertEquals("VIOLET", shown());
    }

    @Test
    public void aFailedDownloadOfARowOffScreenHidesTheProgress() throws Exception {
        open();
        RecyclerView list = editor.findViewById(R.id.recyclerViewContent);
        // At width 1 the list lays out only one row, so the row being downloaded is off screen
        // when the download fails.
        list.getLayoutParams().width = 1;
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        // Points the download at a missing folder so fetching c03.zip fails; the finally block
        // clears the property so other tests are unaffected.
        System.setProperty("photoLab.firebaseDir", "missing");
        try {
            // A left swipe moves to VIOLET, whose download fails, so the label stays on RASPBERRY.
            assertEquals("RASPBERRY", swipe(-300, 0));
        } finally {
            System.clearProperty("photoLab.firebaseDir");
        }
        // The HUD is private, so it is read by reflection.
        Field hud = EditorActivity.class.getDeclaredField("progressHud");
        hud.setAccessible(true);
        assertFalse(((KProgressHUD) hud.get(editor)).isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("c03.zip"));
    }

    @Test
    public void swipesWrapAroundContentsAndFrames() throws Exception {
        open();
        // Right from the first content wraps to the last, and left wraps back; vertical swipes
        // step through frames, up to Gold and down back to Classic.
        assertEquals("INDIGO", swipe(300, 0));
        assertEquals("RASPBERRY", swipe(-300, 0));
        assertEquals("Gold", swipe(0, -300));
        assertEquals("Classic", swipe(0, 300));
    }

    @Test
    public void savingPutsTheFrameOverTheCaptureIntoTheFolderAndOpensTheShareScreen() throws Exception {
        open();
        File folder = ContentCache.newImageFile().getParentFile();
        folder.mkdirs();
        // ContentCache fixed its folder when this sandbox's first test loaded it; the FileProvider reads the storage now.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        editor.findViewById(R.id.btnSave).performClick();
        // A capture is delivered on the next render, so a frame is drawn after the click.
        view.onDrawFrame(null);
        IntentForResult share = ScreensTest.next(editor);
        assertEquals(".ShareActivity", ScreensTest.screen(share));

        File saved = EditorActivity.resultFile;
        assertEquals("My Photo Lab", saved.getParentFile().getName());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the 40x50 size of the photo and surface.
        assertEquals("40x50", png.getWidth() + "x" + png.getHeight());
        // The capture is empty (nothing is rendered here); the frame's border lies over it.
        assertTrue(Color.alpha(png.getPixel(20, 0)) > 0);
        // The middle of the image, away from the border, stays fully transparent.
        assertEquals(0, png.getPixel(20, 25));

        // Opens the share screen with the intent the editor started.
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        assertTrue(((ImageView) shareScreen.findViewById(R.id.iv_image)).getDrawable() != null);
        shareScreen.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.PORTRA_SHARE_IMAGE_SAVED), ShadowToast.getTextOfLatestToast());
        shareScreen.findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shareScreen.findViewById(R.id.btnBack).performClick();
        // Back on the share screen leads to the home screen.
        assertEquals(".HomeScreenActivity", shadowOf(shareScreen).getNextStartedActivity().getComponent().getShortClassName());

        editor.findViewById(R.id.btnInstagram).performClick();
        // Instagram and Facebook each answer with their error toast here.
        assertEquals(app.getString(R.string.ALERT_ERROR_LINK_INSTAGRAM), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btnFacebook).performClick();
        assertEquals(app.getString(R.string.ALERT_ERROR_LINK_FACEBOOK), ShadowToast.getTextOfLatestToast());

        // Android's policy for an app that targets SDK 24+: a file:// Uri handed on ends the app.
        StrictMode.initVmDefaults(app.getApplicationInfo());
        editor.findViewById(R.id.btnShare).performClick();
        view.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void editorWithoutAPhotoFinishes() {
        // Without the photo extra the editor finishes at once with an error toast.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals("Image Error.", ShadowToast.getTextOfLatestToast());
    }
}
