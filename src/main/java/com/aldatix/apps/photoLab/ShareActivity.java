/*
 * Shows the image that EditorActivity stored in its static resultFile, in a TouchImageView,
 * together with a banner ad and an interstitial ad. The Save button only shows the saved-image
 * message, after the interstitial closes if one is loaded. The Share button runs the file through
 * MediaScannerConnection, then offers the content URI it returns in an ACTION_SEND chooser. Back
 * returns to HomeScreenActivity with CLEAR_TOP.
 */
package com.aldatix.apps.photoLab;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyvotor.portra.Subfile.TouchImageView;

public class ShareActivity extends AppCompatActivity {
    private AdView adView;
    private InterstitialAd interstitialAd;
    TouchImageView previewImageView;

    /**
     * Returns false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Called once in onCreate, so the banner reflects the network state at that moment.
     */
    public void updateAdVisibility() {
        if (isNetworkAvailable(getApplicationContext())) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * The share intent is built only inside the scan callback, because it needs the content URI
     * that the media scanner returns for the file path. The callback's path parameter hides the
     * method's own path parameter.
     */
    public void shareImage(final String subject, final String path) {

        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/*");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        // The text carries the store listing address for this app's own package
                        // name, taken at run time.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Create by : https://play.google.com/store/apps/details?id="+getPackageName());
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // With this flag, the chosen share app's activity is cleared if the task
                        // is reset from the launcher.
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                    }
                });
    }

    /**
     * Creates a new ad instance for each load; it is called in onCreate and after every ad closes.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build());


    }

    @Override
    public void onBackPressed() {
        // Same ad gate as the other screens: navigation happens in onAdClosed when an ad is
        // loaded, otherwise at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    Intent intent = new Intent(ShareActivity.this, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            });
            interstitialAd.show();
        } else {
            Intent intent = new Intent(ShareActivity.this, HomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        adView = findViewById(R.id.adView);
        // The banner is requested even when offline; updateAdVisibility then hides it.
        adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getResources().getString(R.string.test_device_id)).build());
        updateAdVisibility();
        loadInterstitialAd();

        previewImageView = findViewById(R.id.iv_image);
        // Depends on EditorActivity.resultFile having been set before this screen opens.
        previewImageView.setImageURI(Uri.fromFile(EditorActivity.resultFile));


        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // When an ad is loaded, the saved message appears only after it closes, and a new
                // ad is requested first.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            Toast.makeText(ShareActivity.this, getString(R.string.PORTRA_SHARE_IMAGE_SAVED), Toast.LENGTH_SHORT).show();

                        }
                    });
                    interstitialAd.show();
                } else {
                    Toast.makeText(ShareActivity.this, getString(R.string.PORTRA_SHARE_IMAGE_SAVED), Toast.LENGTH_SHORT).show();

                }

            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf turns the File into its path string; the subject is left empty.
                shareImage("" , String.valueOf(EditorActivity.resultFile));
            }
        });
    }
}
