package com.kaopiz.kprogresshud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

        assertFalse(hud.isShowing());
        hud.show();
        assertTrue(hud.isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0.5f, dialog.getWindow().getAttributes().dimAmount, 0f);
        assertTrue(dialog.findViewById(R.id.background) instanceof BackgroundLayout);
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof i);

        hud.dismiss();
        assertFalse(hud.isShowing());
        assertFalse(dialog.isShowing());
    }
}
