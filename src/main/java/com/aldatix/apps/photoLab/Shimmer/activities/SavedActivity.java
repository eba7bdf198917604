/*
 * Shows the edited image held in ShimmerFiles.previewBitmap and offers ways to share it: to one of
 * three fixed apps chosen by package name, or to any app through the system chooser. Every share
 * path first writes the bitmap into the MediaStore images collection and sends the resulting
 * content Uri as EXTRA_STREAM. When no preview bitmap exists, the screen closes at once and opens
 * the home screen instead. An AdView banner is loaded in onCreate and is then paused, resumed and
 * destroyed along with the activity.
 */
package com.aldatix.apps.photoLab.Shimmer.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldatix.apps.photoLab.HomeScreenActivity;
import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;

public class SavedActivity extends AppCompatActivity {
    ImageView mainImg;
    ImageView shareWhatsapp;
    ImageView shareInsta;
    ImageView shareFb;
    ImageView shareMore;

    private AdView mAdView;

    /**
     * Inserts the bitmap into the MediaStore images collection and returns its Uri, or null when
     * the insert fails.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Each call inserts a new gallery row with the same title "Title", so repeated shares add
        // separate entries that carry one title.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the home screen is then started, so
        // back leads there rather than to the previous screen in the task.
        super.onBackPressed();
        finish();
        startActivity(new Intent(this, HomeScreenActivity.class));

    }


    /**
     * Shares the bitmap to one app named by its package. The image is inserted into MediaStore
     * first, and only then does getPackageInfo check that the app is installed, throwing
     * NameNotFoundException if it is not. A share to a missing app therefore still leaves the
     * image in the gallery.
     */
    public void onClickApp(Context context, String appPackageName, Bitmap bitmap) {
        PackageManager packageManager = context.getPackageManager();

        try {

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
                // Uri.parse throws on a null path, so a failed insert ends in the catch below
                // before any intent is built.
                Uri imageUri = Uri.parse(path);

                packageManager.getPackageInfo(appPackageName, PackageManager.GET_META_DATA);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                // setPackage limits the send intent to the named app, so the chooser offers only
                // that app's activities that accept image sends.
                sendIntent.setPackage(appPackageName);

                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The text extra is a store link built from this app's own package name, followed
                // by a newline.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                context.startActivity(Intent.createChooser(sendIntent, "Share with"));

        } catch (Exception e) {
            // Only a missing package is reported as not installed; any other failure, such as a
            // failed MediaStore insert, as an error.
            Log.e("Error on sharing", e + " ");
            Toast.makeText(context, e instanceof PackageManager.NameNotFoundException ? "App not Installed" : "Error occurred !", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
        mainImg = findViewById(R.id.mainImg);
        shareWhatsapp = findViewById(R.id.shareWhatsapp);
        shareInsta = findViewById(R.id.shareInsta);
        shareFb = findViewById(R.id.shareFb);
        shareMore = findViewById(R.id.shareMore);

        // previewBitmap is static state set elsewhere. When it is null, the activity finishes,
        // opens home and returns before any listener or the saved toast is set up.
        if (ShimmerFiles.previewBitmap != null)
            mainImg.setImageBitmap(ShimmerFiles.previewBitmap);
        else {
            finish();
            startActivity(new Intent(this, HomeScreenActivity.class));
            return;
        }

        // Each listener reads previewBitmap when it is clicked, not when it is set up, so it
        // shares whatever the static field holds at that moment.
        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickApp(SavedActivity.this, "com.whatsapp", ShimmerFiles.previewBitmap);
            }
        });
        shareInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickApp(SavedActivity.this, "com.instagram.android", ShimmerFiles.previewBitmap);
            }
        });
        shareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickApp(SavedActivity.this, "com.facebook.katana", ShimmerFiles.previewBitmap);
            }
        });

        // Unlike the app buttons, this intent names no package, so any app that takes image sends
        // may appear; a missing handler is only printed.
        shareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                // The image is written to the gallery before the chooser opens, even if the user
                // then cancels. A failed insert leaves nothing to share.
                Uri imageUri = getImageUri(SavedActivity.this, ShimmerFiles.previewBitmap);
                if (imageUri == null) {
                    Toast.makeText(SavedActivity.this, "Error occurred !", Toast.LENGTH_SHORT).show();
                    return;
                }
                sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                try {
                    startActivity(Intent.createChooser(sharingIntent, "My Profile ..."));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Reached only when a preview exists, so the toast appears on each creation of this
        // screen, including recreation after a configuration change.
        Toast.makeText(SavedActivity.this, "Image Saved ..", Toast.LENGTH_LONG).show();


    }


    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The banner is paused before super.onPause and resumed after super.onResume, so it runs only
     * while the activity is in the foreground.
     */
    @Override
    public void onPause() {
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
