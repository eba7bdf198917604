/*
 * Builds KProgressHUD dialogs under Robolectric. For the spinner style, it checks the dialog's
 * structure, dim amount and showing state. It then rasterises the annular and bar determinate
 * indicators at 50 percent progress and samples their pixels. Each drawing check idles the main
 * looper so the dialog is laid out, then draws the indicator view into a bitmap of its own size.
 */
package com.kaopiz.kprogresshud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KProgressHUDTest {

    @Test
    public void showsSpinnerDimmedAsTheScreensBuildItAndDismisses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        KProgressHUD hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setDimAmount(2f);

        // Creating the HUD does not show it; only show() does.
        assertFalse(hud.isShowing());
        hud.show();
        assertTrue(hud.isShowing());

        // getLatestDialog returns the dialog that show() just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0.5f, dialog.getWindow().getAttributes().dimAmount, 0f);
        assertTrue(dialog.findViewById(R.id.background) instanceof BackgroundLayout);
        ViewGroup container = dialog.findViewById(R.id.container);
        // The spin style is expected to put exactly one view, a SpinView, in the container.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof SpinView);

        hud.dismiss();
        assertFalse(hud.isShowing());
        // dismiss() is expected to close the underlying dialog as well as clear the HUD's showing
        // state.
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void determinateStylesDrawHalfWay() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        KProgressHUD ring = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
        ring.setProgress(50);
        ring.show();
        // 40 x 40, the ring's centre line on a circle of radius 16: right half white, left grey.
        Bitmap shown = drawnIndicator();
        // (36, 20) lies 16 right of the centre (20, 20), on the drawn half of the ring; (4, 20)
        // lies 16 left of it, on the undrawn half.
        assertEquals(Color.WHITE, shown.getPixel(36, 20));
        assertEquals(Color.parseColor("#757575"), shown.getPixel(4, 20));
        ring.dismiss();

        KProgressHUD bar = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.BAR_DETERMINATE);
        bar.setProgress(50);
        bar.show();
        // 100 x 20: filled from x 5 to 47.5.
        shown = drawnIndicator();
        assertEquals(Color.WHITE, shown.getPixel(25, 10));
        // x 25 lies inside the filled span, while x 70 is past 47.5, where nothing is drawn, so
        // the pixel there is fully transparent (0).
        assertEquals(0, shown.getPixel(70, 10));
    }

    private static Bitmap drawnIndicator() {
        // The layout pass gives the indicator a non-zero width and height before the bitmap is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        View indicator = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        return bitmap;
    }
}
