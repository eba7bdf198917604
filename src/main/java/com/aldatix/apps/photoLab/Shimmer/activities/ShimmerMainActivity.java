/*
 * Hosts the shimmer editing screens in one container. It decodes the photo passed as intent data
 * into the shared ShimmerFiles bitmaps, shows the crop fragment first and loads a banner ad. Back
 * is routed by the current fragment: the result fragment handles it itself through a static call,
 * while any other fragment asks for confirmation and, on yes, clears the static stroke and brush
 * lists before finishing. A static field exposes the most recently created instance to other code.
 */
package com.aldatix.apps.photoLab.Shimmer.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Display;

import com.aldatix.apps.photoLab.DrawingView.SingleBrushDrawingView;
import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.Shimmer.fragments.ShimmerCropResultFragment2;
import com.aldatix.apps.photoLab.Shimmer.fragments.ShimmerResultFragment2;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;
import com.aldatix.apps.photoLab.services.DownloadService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

public class ShimmerMainActivity extends FragmentActivity {
    /**
     * Set in onCreate to the most recent instance and cleared when that instance is destroyed.
     */
    public static FragmentActivity activity;
    public static Bitmap bmpOverlay = null;
    public static Bitmap bmpBlend = null;
    private AdView mAdView;

    /**
     * Entry point for editing a photo: the Uri becomes the intent data that onCreate decodes.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, ShimmerMainActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.MainContainer);

        getSupportFragmentManager();
        // The crop screen, and any fragment that is neither crop nor result, get the same
        // confirmation dialog; only the result fragment skips it.
        if (currentFragment instanceof ShimmerCropResultFragment2) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShimmerMainActivity.this);
            alertDialogBuilder.setTitle("Are you sure?");
            alertDialogBuilder.setMessage("You want to Reset All Changes ...!");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // These three static lists hold drawing state that outlives the activity, so
                    // they are emptied before leaving. An exception from one clear skips the
                    // clears after it, but finish still runs.
                    try{
                        SingleBrushDrawingView.strokePoints.clear();
                        ShimmerFiles.brushes.clear();
                        SingleBrushDrawingView.strokeEnds.clear();
                    }catch (Exception e){

                    }




                    finish();
                }


            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();


                }
            });

            alertDialogBuilder.show();


        }  else if(currentFragment instanceof ShimmerResultFragment2){
            // ManageBackPress is static, so the result fragment handles back without being passed
            // a reference; the activity neither finishes nor shows a dialog here.
            ShimmerResultFragment2.ManageBackPress();
        }else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShimmerMainActivity.this);
            alertDialogBuilder.setTitle("Are you sure?");
            alertDialogBuilder.setMessage("You want to Reset All Changes ...!");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        SingleBrushDrawingView.strokePoints.clear();
                        ShimmerFiles.brushes.clear();
                        SingleBrushDrawingView.strokeEnds.clear();
                    }catch (Exception e){

                    }

                    finish();
                }


            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();


                }
            });

            alertDialogBuilder.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shimmer_main);
        activity = this;
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
        // DownloadService is started on every creation, including recreation after a configuration
        // change.
        startService(new Intent(this, DownloadService.class));

        // The photo to edit comes as the intent's data; without it the crop screen falls back to
        // its bundled image.
        if (getIntent().getData() != null) {
            // Both fields receive the same Bitmap instance, and both become null if decoding
            // fails.
            ShimmerFiles.thumbBitmap = ShimmerFiles.overlayBitmap = decodeToFitScreen(getIntent().getData());
        }

        // The crop fragment is the first screen shown; a recreated activity keeps the restored one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.MainContainer, new ShimmerCropResultFragment2()).commit();

    }


    /**
     * Decodes the photo scaled to the display's width and to the 70% of its height that the
     * editing area has; null when it can't be read.
     */
    private Bitmap decodeToFitScreen(Uri uri) {
        // getWidth and getHeight give the display size in pixels. maxHeight keeps 70% of the
        // height: for example, 1920 gives 1920 * 70 / 100 = 1344.
        Display display = getWindowManager().getDefaultDisplay();
        int maxWidth = display.getWidth(), maxHeight = display.getHeight() * 70 / 100;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image size into outWidth and outHeight without
            // allocating pixels. Because it consumes the stream, the second pass opens a new one.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Taking the smaller ratio keeps the aspect ratio and fits both limits. For a
            // 4000x3000 photo with limits 1080 and 1344, scale = min(0.27, 0.448) = 0.27, which
            // gives 1080x810.
            float scale = Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight);
            int width = Math.max(1, Math.round(options.outWidth * scale));
            int height = Math.max(1, Math.round(options.outHeight * scale));
            options.inJustDecodeBounds = false;
            // inSampleSize lets the decoder drop pixels before the exact scaling, which saves
            // memory. Here 1 / 0.27 truncates to 3, which the decoder rounds down to 2, so a
            // 2000x1500 image is decoded and then scaled to 1080x810. A photo smaller than the
            // limits has a scale above 1 and a sample size of 1, and is scaled up.
            options.inSampleSize = Math.max(1, (int) (1 / scale));
            Bitmap photo;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(in, null, options);
            }
            return Bitmap.createScaledBitmap(photo, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Only the instance that still owns the static field clears it. An older instance
        // destroyed after a newer one was created leaves the newer reference in place.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the activity is visible.
        if (mAdView != null) {
            mAdView.pause();
        }


        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

}
