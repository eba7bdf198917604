/*
 * Exercises the shimmer editor end to end with native graphics. A 300x200 photo is opened, brushed
 * and taken to the result screen, where it is themed with archives fetched from a local
 * MaterialsServer, then blended, saved and left with back. setUp points AppMasterStore's materials
 * URL property at the server and seeds two catalogue rows. It also resets the static state the
 * editor classes keep between tests: stroke lists, overlay bitmap, panel state and the fragments'
 * storage path. Helpers advance the paused main looper in 16 ms frames and poll, with a 20 second
 * deadline, for downloads and blends that outlast one idle.
 */
package com.aldatix.apps.photoLab.Shimmer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatix.apps.photoLab.DrawingView.SingleBrushDrawingView;
import com.aldatix.apps.photoLab.HomeScreenActivity;
import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.Shimmer.activities.SavedActivity;
import com.aldatix.apps.photoLab.Shimmer.activities.ShimmerMainActivity;
import com.aldatix.apps.photoLab.database.ShimmerDatabase;
import com.aldatix.apps.photoLab.imaging.AppMasterStore;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import materials.MaterialsServer;

/**
 * The shimmer editor from its photo to the saved screen, themes from the materials server
 * stand-in serving its sample (stubs/sample/materials).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShimmerEditorTest {
    /**
     * The photo's fill colour. Pixels still exactly this value show where neither overlay nor
     * frame was drawn.
     */
    private static final int PHOTO = 0xFF2040C0;
    private final Context context = RuntimeEnvironment.getApplication();
    private MaterialsServer server;
    private ActivityController<ShimmerMainActivity> controller;
    private ShimmerMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Frames come with the clock, so that endless animations (the download circle) let idling end.
        ShadowChoreographer.setPaused(true);
        // The sample folder is served, and url() gives the address the app reads through the
        // system property set next.
        server = MaterialsServer.start(new File("stubs/sample/materials"), 0);
        System.setProperty(AppMasterStore.MATERIALS_URL_PROPERTY, server.url());
        // The catalogue (MyApplication made its tables) as DownloadService stores it from the
        // sample's getdir.php.
        SQLiteDatabase database = context.openOrCreateDatabase(ShimmerDatabase.databaseName, Context.MODE_PRIVATE, null);
        // The tests expect Gold on page 0 and Blue Glitter on page 1 of the theme pager.
        database.execSQL("INSERT INTO Shimmer VALUES ('Gold', 'Gold.zip', 'small.jpg'), ('Blue Glitter', 'Blue Glitter.zip', 'small.jpg')");
        database.close();
        // These lists are static and outlive each test, so they are emptied before any stroke is
        // counted.
        SingleBrushDrawingView.strokePoints.clear();
        SingleBrushDrawingView.strokeEnds.clear();
        // Marks the tutorial as seen so its dialog does not cover the editor. The tutorial test
        // clears the flag again.
        new AppMasterStore(context).setTutorialShown("true");
        ShimmerFiles.overlayBitmap = null;
        ShimmerResultFragment2.panelState = 0;
        // Each test has its own external storage; the fragments keep its path from class loading.
        for (Class<?> type : Arrays.asList(ShimmerResultFragment2.class, ShimmerPreviewFragment2.class)) {
            // The field is private, so it is reached by reflection, and set with a null target
            // because it is static.
            Field path = type.getDeclaredField("path");
            path.setAccessible(true);
            path.set(null, Environment.getExternalStorageDirectory().toString());
        }
    }

    @After
    public void tearDown() {
        // Stops the server so each test's server and property start afresh.
        server.stop();
        System.clearProperty(AppMasterStore.MATERIALS_URL_PROPERTY);
    }

    /** Opens the editor on a 300x200 photo, as home does. */
    private void open() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo goes in as the intent's data Uri, as home passes a gallery pick.
        Intent intent = new Intent(context, ShimmerMainActivity.class).setData(Uri.fromFile(photo));
        controller = Robolectric.buildActivity(ShimmerMainActivity.class, intent).setup();
        activity = controller.get();
        idle(50);
    }

    /** Runs the main looper a frame at a time. */
    private void idle(long millis) {
        // For 50 ms this idles at frame 0, 16, 32 and 48, four steps of 16 ms, so the clock moves
        // a little past the time asked.
        for (long frame = 0; frame <= millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time. Each round advances 100 ms of frames and sleeps 10
        // ms, and the final assert fails the test if the condition never held.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    private Fragment current() {
        // The fragment in MainContainer tells which editor step is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.MainContainer);
    }

    /** A finger down, one move 10 px lower and up again. */
    private void stroke(View view, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // y is raised by 10 before every event, so a call with (60, 150) sends down at y 160,
            // move at 170 and up at 180.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y += 10, 0));
        }
    }

    private void stroke(float x, float y) {
        stroke(find(R.id.drawingView), x, y);
    }

    /** Brushes one stroke, opens the result and lets its download panel slide in. */
    private void brushAndDone() throws Exception {
        open();
        stroke(60, 150);
        find(R.id.LL_Done).performClick();
        // One second of frames lets the result fragment's download panel finish sliding in.
        idle(1000);
    }

    private View page(int position) {
        ViewPager pager = find(R.id.viewpager);
        // Pages are found by a tag holding their position as a string. A page not among the
        // pager's views gives null.
        return pager.findViewWithTag("" + position);
    }

    /** Downloads the first theme (Gold) on its page. */
    private void downloadGold() throws Exception {
        brushAndDone();
        // Two pages, one for each catalogue row inserted in setUp.
        assertEquals(2, ((ViewPager) find(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Gold", ((TextView) page(0).findViewById(R.id.txtThemeName)).getText().toString());
        page(0).findViewById(R.id.fabProgressCircle).performClick();
        // Done once Gold's defblend.png is on disk and page 0 shows its fab.
        waitFor(() -> ShimmerFiles.isShimmerFileFound("Gold", "defblend.png")
                && page(0) != null && page(0).findViewById(R.id.fab).getVisibility() == View.VISIBLE);
    }

    /** Waits for the masking and blend that end with the progress dialog gone; their result. */
    private Bitmap blended() throws Exception {
        idle(1000);
        // The progress dialog vanishing marks the end of the work. The result is read from
        // GPUImageViewBlend, which must be visible.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageView blend = find(R.id.GPUImageViewBlend);
        assertEquals(View.VISIBLE, blend.getVisibility());
        return ((BitmapDrawable) blend.getDrawable()).getBitmap();
    }

    private Bitmap apply() throws Exception {
        // The fab of the downloaded theme on page 0 applies it.
        page(0).findViewById(R.id.fab).performClick();
        return blended();
    }

    @Test
    public void homeOpensTheEditorOnAPhotoPickedFromTheGallery() {
        HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
        home.findViewById(R.id.btnShimmer).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked Uri must reach the editor unchanged as its data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ShimmerMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getData());
    }

    @Test
    public void brushingRecordsStrokesAndUndoRemovesTheLastStroke() throws Exception {
        open();
        // The photo fits the screen's width (320) and the editing area's height.
        assertEquals(320, ShimmerFiles.overlayBitmap.getWidth());
        assertEquals(213, ShimmerFiles.overlayBitmap.getHeight());
        stroke(50, 50);
        stroke(200, 100);
        // Each three-event stroke records two points, and strokeEnds keeps the running point count
        // at each stroke's end.
        assertEquals(4, SingleBrushDrawingView.strokePoints.size());
        assertEquals(Arrays.asList(2, 4), SingleBrushDrawingView.strokeEnds);

        // Each imgReset click removes the last stroke. The first leaves the first stroke's two
        // points, the second leaves none.
        find(R.id.imgReset).performClick();
        assertEquals(2, SingleBrushDrawingView.strokePoints.size());
        assertEquals(30f, SingleBrushDrawingView.strokePoints.get(1).x, 0);
        find(R.id.imgReset).performClick();
        assertTrue(SingleBrushDrawingView.strokePoints.isEmpty());
    }

    @Test
    public void doneOpensTheResultWithTheBrushedMaskOnlyAfterStrokes() throws Exception {
        open();
        // Done with no strokes must keep the crop step and show the toast.
        find(R.id.LL_Done).performClick();
        idle(50);
        assertTrue(current() instanceof ShimmerCropResultFragment2);
        assertEquals("Draw Brush On Object!", ShadowToast.getTextOfLatestToast());

        stroke(60, 150);
        find(R.id.LL_Done).performClick();
        idle(50);
        assertTrue(current() instanceof ShimmerResultFragment2);
        // Shifting by 24 leaves the alpha. It must be non-zero at (60, 170), on the stroke, and
        // zero at (250, 40), far from it.
        Bitmap mask = ShimmerFiles.previewBitmap;
        assertEquals(320, ShimmerFiles.brushedWidth);
        assertEquals(213, ShimmerFiles.brushedHeight);
        assertNotEquals(0, mask.getPixel(60, 170) >>> 24);
        assertEquals(0, mask.getPixel(250, 40) >>> 24);
        // The result shares the stroke list itself, not a copy.
        assertSame(SingleBrushDrawingView.strokePoints, ShimmerFiles.brushes);
    }

    @Test
    public void recreationKeepsTheResultScreen() throws Exception {
        brushAndDone();
        blended();
        Bundle state = new Bundle();
        // Full teardown with saved state; the new controller restored from the bundle must come
        // back on the result fragment.
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(ShimmerMainActivity.class, activity.getIntent()).setup(state);
        activity = controller.get();
        idle(1000);
        assertTrue(current() instanceof ShimmerResultFragment2);
    }

    @Test
    public void theTutorialShowsOnceAndGoesThroughThreeSteps() throws Exception {
        // An empty flag makes the tutorial show on open, and opening stores "true" so it shows
        // only once.
        new AppMasterStore(context).setTutorialShown("");
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("true", new AppMasterStore(context).getTutorialShown());
        TextView text = dialog.findViewById(R.id.txtThemeName);
        dialog.findViewById(R.id.GetStarted).performClick();
        // Each GetStarted click moves one step, and the third click closes the dialog.
        assertTrue(text.getText().toString().startsWith("Brush the Area"));
        dialog.findViewById(R.id.GetStarted).performClick();
        assertEquals("GET THE RESULT", text.getText().toString());
        assertEquals("Finish", ((TextView) dialog.findViewById(R.id.txtStepButton)).getText().toString());
        dialog.findViewById(R.id.GetStarted).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theThemePagerDownloadsAThemeAndApplyingItMasksAndBlendsIt() throws Exception {
        downloadGold();
        AppMasterStore prefs = new AppMasterStore(context);

        // frame.jpg goes before frame.png.
        Bitmap red = Bitmap.createBitmap(60, 75, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The jpg goes into the downloaded Gold folder. Its red must show at (2, 2) of the blend
        // while the PNG frame view stays hidden.
        File jpg = new File(Environment.getExternalStorageDirectory(), ShimmerFiles.appDataDir + "Shimmer/Gold/frame.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Bitmap blended = apply();
        assertEquals("frame.jpg", prefs.getFramePath());
        assertEquals(View.GONE, find(R.id.imgPngFrame).getVisibility());
        assertTrue(Color.red(blended.getPixel(2, 2)) > 0xF0);

        // With the jpg deleted, the archive's frame.png is chosen instead.
        jpg.delete();
        blended = apply();
        assertEquals("Gold", prefs.getSelectedDirectory());
        assertEquals("frame.png", prefs.getFramePath());
        // The blend keeps the screen-fitted photo width of 320.
        assertEquals(320, blended.getWidth());
        // The frame's gold border around the photo, the blend's white spot in the middle, the
        // default overlay over the brushed area only.
        assertEquals(0xFFD4AF37, blended.getPixel(2, 2));
        assertEquals(Color.WHITE, blended.getPixel(160, 90));
        // (250, 150) lies off the stroke near x 60, so the photo must be untouched there, while
        // (60, 170) is on the stroke and must change.
        assertEquals(PHOTO, blended.getPixel(250, 150));
        assertNotEquals(PHOTO, blended.getPixel(60, 170));
    }

    @Test
    public void aThemeThatFailsToUnpackLetsTheNextOneDownload() throws Exception {
        // Gold's archive names its entry in Latin-1, which unpacking can't read.
        File root = new File(context.getCacheDir(), "materials");
        // The files follow the Shimmer/<theme>/<theme>.zip layout, and the server is restarted on
        // this folder.
        File gold = new File(root, "Shimmer/Gold/Gold.zip");
        File blue = new File(root, "Shimmer/Blue Glitter/Blue Glitter.zip");
        gold.getParentFile().mkdirs();
        blue.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gold), StandardCharsets.ISO_8859_1)) {
            zip.putNextEntry(new ZipEntry("Gold/\u00e9t\u00e9.png"));
        }
        Files.copy(new File("stubs/sample/materials/Shimmer/Blue Glitter/Blue Glitter.zip").toPath(), blue.toPath());
        server.stop();
        server = MaterialsServer.start(root, 0);
        System.setProperty(AppMasterStore.MATERIALS_URL_PROPERTY, server.url());

        brushAndDone();
        page(0).findViewById(R.id.fabProgressCircle).performClick();
        // Gold's failure must appear as a toast starting with "Error". String.valueOf turns a
        // missing toast into "null" rather than throwing. Blue Glitter must then still download.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        page(1).findViewById(R.id.fabProgressCircle).performClick();
        waitFor(() -> ShimmerFiles.isShimmerFileFound("Blue Glitter", "defblend.png"));
    }

    @Test
    public void aBrushChoiceAndTheOpacityRedrawTheMask() throws Exception {
        downloadGold();
        Bitmap blend = apply();
        find(R.id.LL_Brush).performClick();
        idle(1000);
        RecyclerView brushes = find(R.id.recycler_view);
        // Five brushes are listed. Choosing the one at position 4 must redraw the mask into a new
        // bitmap.
        assertEquals(5, brushes.getAdapter().getItemCount());
        Bitmap mask = ShimmerFiles.previewBitmap;
        brushes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imageView).performClick();
        assertNotSame(mask, ShimmerFiles.previewBitmap);
        // The softest brush stamps at alpha 20 of 255.
        int alpha = ShimmerFiles.previewBitmap.getPixel(60, 170) >>> 24;
        // The 0 to 40 range allows for rounding around the stamped alpha of 20.
        assertTrue("alpha " + alpha, alpha > 0 && alpha < 40);
        // blend is read before being reassigned to the new result, so the old and new blends must
        // be different objects.
        assertNotSame(blend, blend = blended());

        // Back closes the brush panel before the opacity panel is opened.
        activity.onBackPressed();
        idle(1000);
        find(R.id.LL_BrushOpacity).performClick();
        idle(1000);
        // Each opacity fades the mask as the brush drew it, so 90 after 30 is 90 again.
        SeekBar slider = find(R.id.seekbar);
        Bitmap[] results = new Bitmap[3];
        int[] opacities = {90, 30, 90};
        for (int i = 0; i < 3; i++) {
            slider.setProgress(opacities[i]);
            // setProgress alone does not call onStopTrackingTouch, so the listener is called
            // directly, as on a finger's release.
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            results[i] = blended();
        }
        // Both runs at 90 must match pixel for pixel. At 30, point (60, 170) must lie nearer the
        // photo's colour than at 90.
        assertTrue(results[0].sameAs(results[2]));
        assertTrue(fromPhoto(results[1].getPixel(60, 170)) < fromPhoto(results[0].getPixel(60, 170)));
    }

    /** How far a pixel's colour lies from the photo's. */
    private static int fromPhoto(int pixel) {
        // The sum of the three channel differences: 0 for the photo's own colour, at most 765.
        return Math.abs(Color.red(pixel) - Color.red(PHOTO)) + Math.abs(Color.green(pixel) - Color.green(PHOTO))
                + Math.abs(Color.blue(pixel) - Color.blue(PHOTO));
    }

    @Test
    public void saveWritesAJpegAndTheSavedScreenSaysWhenAnAppIsMissing() throws Exception {
        downloadGold();
        apply();
        find(R.id.imgButtonImage).performClick();
        // Saving must write one file named Image-<digits>.jpg into My Photo Lab and then start
        // SavedActivity.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "My Photo Lab").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("Image-\\d+\\.jpg"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), next.getComponent().getClassName());

        SavedActivity savedScreen = Robolectric.buildActivity(SavedActivity.class, next).setup().get();
        // The saved screen must show the previewBitmap object itself.
        assertSame(ShimmerFiles.previewBitmap,
                ((BitmapDrawable) ((ImageView) savedScreen.findViewById(R.id.mainImg)).getDrawable()).getBitmap());
        // None of the three apps is installed in the test package manager. Resetting the toasts
        // makes each check see only its own click's toast.
        for (int id : new int[]{R.id.shareWhatsapp, R.id.shareInsta, R.id.shareFb}) {
            ShadowToast.reset();
            savedScreen.findViewById(id).performClick();
            assertEquals("App not Installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void saveKeepsEveryEarlierPhoto() throws Exception {
        brushAndDone();
        File folder = new File(Environment.getExternalStorageDirectory(), "My Photo Lab");
        folder.mkdirs();
        // Names Image-0 to Image-9999 are already taken, so the save must pick another name rather
        // than overwrite, giving 10001 files.
        for (int n = 0; n < 10000; n++) {
            new File(folder, "Image-" + n + ".jpg").createNewFile();
        }
        ((ShimmerResultFragment2) current()).SaveImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        assertEquals(10001, folder.list().length);
    }

    @Test
    public void backClosesEachPanelThenAsksBeforeLeaving() throws Exception {
        brushAndDone();
        // Each pair holds a menu button and the panel it shows.
        int[][] panels = {{R.id.LL_Brush, R.id.recycler_view}, {R.id.LL_BrushOpacity, R.id.fragment_Brush},
                {R.id.LL_frames, R.id.DownloadFragment}};
        for (int[] panel : panels) {
            find(panel[0]).performClick();
            idle(1000);
            assertEquals(View.VISIBLE, find(panel[1]).getVisibility());
            activity.onBackPressed();
            idle(1000);
            // panelState at 0, the panel gone and the main menu back show that back closed only
            // the panel.
            assertEquals(0, ShimmerResultFragment2.panelState);
            assertEquals(View.GONE, find(panel[1]).getVisibility());
            assertEquals(View.VISIBLE, find(R.id.LL_MainMenu).getVisibility());
        }
        // With no panel open, back shows a confirmation, and the activity must stay until the
        // positive button is pressed.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheBrushScreenAsksThenClearsTheStrokes() throws Exception {
        open();
        stroke(50, 50);
        // On the brush step back also confirms. Accepting must finish the activity and empty the
        // static stroke list.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(activity.isFinishing());
        assertTrue(SingleBrushDrawingView.strokePoints.isEmpty());
    }
}
