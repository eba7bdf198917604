/*
 * Drives the app's screens under Robolectric: the splash with its permission prompt and ad screen,
 * home, the camera with capture and gallery crop, and the My Creations list. Helpers idle the main
 * looper while polling for the next activity started for result. Others write solid-colour PNG
 * files as input, and tap buttons with real touch events at their on-screen centre, accepting the
 * dialog that follows. The row test checks the share Uri against the media scanner shadow's
 * scanned list, where media id n is the path at n - 1, and checks the wallpaper against the path
 * its bitmap was created from.
 */
package com.aldatix.apps.photoLab;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvotor.portra.view.ContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The next screen the activity starts (the permission prompt aside), once its background work
     * has run.
     */
    static IntentForResult next(Activity from) throws InterruptedException {
        // Up to 1000 rounds. Each round runs pending main-looper tasks, then takes the next intent
        // started for result. The 10 ms sleep gives background work time to post back, so the wait
        // can last about 10 seconds before returning null.
        for (int wait = 0; wait < 1000; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            // An intent without a component, such as the permission prompt's, is consumed and
            // skipped with no sleep, so the next round looks again at once.
            if (started != null && started.intent.getComponent() != null) {
                return started;
            }
            if (started == null) {
                Thread.sleep(10);
            }
        }
        // Null means nothing with a component was started within the wait. The tests use this to
        // assert that no screen opened.
        return null;
    }

    static String screen(IntentForResult started) {
        // Short class names are relative to the package, such as ".CustomAds", and that is the
        // form the assertions compare.
        return started.intent.getComponent().getShortClassName();
    }

    /**
     * Writes a width-by-height bitmap of one colour as PNG at quality 100, creating parent
     * folders, and returns the bitmap. The file name is not checked, so notes.txt below also gets
     * PNG content.
     */
    static Bitmap savePng(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    @Test
    public void startReachesHomeThroughTheAdScreenOnceThePermissionsAreGranted() throws Exception {
        // setupActivity runs create, start and resume, which is where the splash asks for its five
        // permissions.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(5, asked.requestedPermissions.length);
        // A single denial among the five must finish the splash with the toast and start no
        // further screen.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(splash.isFinishing());
        assertEquals("Permission not granted.", ShadowToast.getTextOfLatestToast());
        assertNull(next(splash));

        splash = Robolectric.setupActivity(SplashActivity.class);
        // This time the permissions are granted in the shadow application as well, and the result
        // array is all zeros, which is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[5]);
        reachHome(splash);

        // Granted before: no prompt.
        splash = Robolectric.setupActivity(SplashActivity.class);
        // With the permissions already held, no request is recorded and the splash goes straight
        // on to the ad screen.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        reachHome(splash);

        // Back while it sets up: nothing more opens.
        splash = Robolectric.setupActivity(SplashActivity.class);
        // Back pressed during setup must stop the pending work from opening a screen, so next
        // waits its full time and must find nothing.
        splash.onBackPressed();
        assertNull(next(splash));
    }

    private void reachHome(SplashActivity splash) throws Exception {
        // Builds the ad activity from the splash's own intent and closes it with its close button.
        // Its result code goes back to the splash, which must then start home and finish.
        IntentForResult ad = next(splash);
        assertEquals(".CustomAds", screen(ad));
        CustomAds ads = Robolectric.buildActivity(CustomAds.class, ad.intent).setup().get();
        ads.findViewById(R.id.btnClose).performClick();
        assertTrue(ads.isFinishing());
        shadowOf(splash).receiveResult(ad.intent, shadowOf(ads).getResultCode(), null);
        assertEquals(".HomeScreenActivity", screen(next(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeOpensTheCameraAndMyCreations() throws Exception {
        HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
        home.findViewById(R.id.btnCamera).performClick();
        assertEquals(".MainActivity", screen(next(home)));
        home.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(".My_Creation_Activity", screen(next(home)));
    }

    @Test
    public void cameraCaptureSavesThePhotoAndOpensTheEditor() throws Exception {
        MainActivity camera = Robolectric.setupActivity(MainActivity.class);
        // The camera's GL view is driven by hand: surface created, sized 40x50, then one capture
        // click and one drawn frame. The saved photo must match the surface size and reach the
        // editor by path.
        ContentView view = camera.findViewById(R.id.surfaceView);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 40, 50);
        camera.findViewById(R.id.btnCapture).performClick();
        view.onDrawFrame(null);

        IntentForResult editor = next(camera);
        assertEquals(".EditorActivity", screen(editor));
        Bitmap photo = BitmapFactory.decodeFile(editor.intent.getStringExtra("EXTRA_PHOTO_PATH"));
        assertEquals("40x50", photo.getWidth() + "x" + photo.getHeight());
    }

    @Test
    public void cameraSwitchRestoresTheButtonsAndShowsTheFlipForTheFrontCamera() throws Exception {
        MainActivity camera = Robolectric.setupActivity(MainActivity.class);
        View capture = camera.findViewById(R.id.btnCapture);
        View flipped = camera.findViewById(R.id.areaImageView);
        // Each press of the rotate button switches camera. After the first switch the flipped
        // image area must be gone, after the second visible.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            camera.findViewById(R.id.btnRotateCamera).performClick();
            // Capture is disabled right after the press and is polled for about 5 seconds until
            // the switch re-enables it.
            assertFalse(capture.isEnabled());
            for (int wait = 0; wait < 500 && !capture.isEnabled(); wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Full alpha on capture and an enabled rotate button show the buttons were completely
            // restored.
            assertEquals(1.0f, capture.getAlpha(), 0);
            assertTrue(camera.findViewById(R.id.btnRotateCamera).isEnabled());
            assertEquals(visibility, flipped.getVisibility());
        }
    }

    @Test
    public void aGalleryPickIsCroppedToFourByFiveForTheEditor() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A 100x100 pick must reach the editor as 80x100: the height is kept and the width cut to
        // four fifths.
        savePng(picked, 100, 100, 0xff336699);
        MainActivity camera = Robolectric.setupActivity(MainActivity.class);
        camera.findViewById(R.id.btnPhoto).performClick();
        IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with a file Uri pointing at the written PNG.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = next(camera);
        // The cropping activity's class comes from the intent the camera started, so the test runs
        // whichever cropper the camera chose. Its result code and intent are then fed back to the
        // camera.
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.intent.getComponent().getClassName())
                .asSubclass(Activity.class), crop.intent).setup().get();
        shadowOf(camera).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        IntentForResult editor = next(camera);
        assertEquals(".EditorActivity", screen(editor));
        Bitmap photo = BitmapFactory.decodeFile(editor.intent.getStringExtra("EXTRA_PHOTO_PATH"));
        assertEquals("80x100", photo.getWidth() + "x" + photo.getHeight());
    }

    @Test
    public void myCreationsListsSavedImagesPreviewsAndDeletesWithConfirmation() throws Exception {
        // Of the three files written, the grid must count only one: 2.png is 1x1 and notes.txt has
        // another extension.
        File folder = new File(Environment.getExternalStorageDirectory(), "My Photo Lab");
        File kept = new File(folder, "1.png");
        savePng(kept, 200, 200, Color.GREEN);
        savePng(new File(folder, "2.png"), 1, 1, Color.BLACK);
        savePng(new File(folder, "notes.txt"), 200, 200, Color.GREEN);

        My_Creation_Activity creations = Robolectric.setupActivity(My_Creation_Activity.class);
        GridView grid = creations.findViewById(R.id.lv_my_creation);
        assertEquals(1, grid.getAdapter().getCount());

        // Clicking position 0 must open a preview dialog whose image view holds a drawable.
        grid.performItemClick(null, 0, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(((ImageView) preview.findViewById(R.id.iv_image)).getDrawable() != null);
        preview.dismiss();

        // Uses a row view built by the adapter for its delete button. The first confirmation is
        // declined and the file must remain; the second is accepted, and then the file, the grid
        // entry and the toast must follow.
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.Iv_deledt_img_list).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        row.findViewById(R.id.Iv_deledt_img_list).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(kept.exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());

        // Back from the list must start home with exactly FLAG_ACTIVITY_CLEAR_TOP, since the whole
        // flag set is compared.
        creations.findViewById(R.id.Iv_back_creation).performClick();
        Intent home = shadowOf(creations).getNextStartedActivity();
        assertEquals(".HomeScreenActivity", home.getComponent().getShortClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    /** Where the user sees each row's buttons, taps there act on that row's image. */
    @Test
    public void myCreationsRowButtonsActOnTheirOwnImage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "My Photo Lab");
        for (int i = 1; i <= 3; i++) {
            savePng(new File(folder, i + ".png"), 200, 200, Color.GREEN);
        }
        My_Creation_Activity creations = Robolectric.setupActivity(My_Creation_Activity.class);
        GridView grid = creations.findViewById(R.id.lv_my_creation);
        // The last row first, so that its delete leaves the rows above as they are.
        for (int i = 2; i >= 0; i--) {
            // creationPaths gives the path the activity holds for position i, which each action
            // below is checked against.
            String path = My_Creation_Activity.creationPaths.get(i);
            grid.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Scrolled up so that the row's buttons show above the grid's lower edge.
            grid.scrollListBy(grid.getChildAt(0).getHeight() - grid.getHeight());
            // The grid only holds views for visible rows, so the child index is the position minus
            // the first visible position.
            View row = grid.getChildAt(i - grid.getFirstVisiblePosition());

            tapAndSayYes(creations, row.findViewById(R.id.Iv_share_img_list));
            Intent shared = shadowOf(creations).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", shared.getType());
            long mediaId = ContentUris.parseId((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(path, MediaScannerShadow.scanned.get((int) mediaId - 1));
            // Set-as must make the wallpaper from this row's file, and delete must remove that
            // same file, each after its confirmation.
            tapAndSayYes(creations, row.findViewById(R.id.Iv_set_as_img_list));
            assertEquals(path, shadowOf(WallpaperManagerShadow.wallpaper).getCreatedFromPath());
            tapAndSayYes(creations, row.findViewById(R.id.Iv_deledt_img_list));
            assertFalse(new File(path).exists());
        }
    }

    /**
     * Dispatches the tap through the activity at the button's centre in screen coordinates, so it
     * lands on whatever view is really drawn there. For example, a 48x48 button at (100, 400) gets
     * down and up at (124, 424). It then idles and presses the positive button of the latest alert
     * dialog.
     */
    private static void tapAndSayYes(Activity activity, View button) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is timed 10 ms after the down, so the pair reads as a short tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
