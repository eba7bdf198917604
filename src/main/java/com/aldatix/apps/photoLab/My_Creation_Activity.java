/*
 * Shows the saved creations as a grid. onCreate lists the folder named after app_name at the root
 * of external storage and keeps files over 1024 bytes whose path contains .jpg, .png or .jpeg in
 * the static creationPaths list. An ImageAdapter shows that list. Tapping a cell records its
 * position in the static selectedIndex and opens a full-screen dialog with that image and a
 * banner. Banners are hidden when no network is connected. Back goes to HomeScreenActivity with
 * CLEAR_TOP, after an interstitial if one is loaded.
 */
package com.aldatix.apps.photoLab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class My_Creation_Activity extends AppCompatActivity {

    private GridView gridView;
    private ImageView backImageView;

    private InterstitialAd interstitialAd;

    private AdView topAdView,dialogAdView;

    /**
     * Written by GridItemClickListener and read by showFullScreenPreview; being static, it keeps
     * its value across instances.
     */
    public static int selectedIndex;
    ImageAdapter galleryAdapter;
    /**
     * Static, so entries outlive the activity; onCreate clears the list before it is refilled.
     */
    public static ArrayList<String> creationPaths = new ArrayList<String>();
    /**
     * Adds matching paths in the reverse of listFiles order. For example, files [a, b, c] are
     * added as c, b, a. A null listing, from a missing folder or a read failure, adds nothing.
     */
    private void loadImagePaths(File root) {
        File[] files = root.listFiles();

        if (files != null) {


            for (int i = files.length - 1; i >= 0; i--) {
                String path = files[i].toString();

                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1024 bytes or less are skipped and only logged; nothing is deleted.
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else {
                    // The extension test is a substring match anywhere in the path, not only at
                    // the end.
                    if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                        creationPaths.add(path);
                    }
                }
                System.out.println(path);
            }

        } else {
            System.out.println("Empty Folder");
        }
    }

    /**
     * Returns false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            galleryAdapter.getItemId(position);

            // Stored before the dialog opens, because showFullScreenPreview reads the index from
            // this static field.
            selectedIndex = position;

            showFullScreenPreview();

        }
    }

    private void showFullScreenPreview() {
        // A translucent theme, no title, the fullscreen flag and a layout sized to the display's
        // pixel size make the dialog cover the whole screen; a touch outside dismisses it.
        final Dialog dialog = new Dialog(My_Creation_Activity.this, android.R.style.Theme_Translucent);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.activity_full_screen_view);

        window.setLayout(displaymetrics.widthPixels, displaymetrics.heightPixels);
        dialog.setCanceledOnTouchOutside(true);


        dialogAdView = dialog.findViewById(R.id.adView1);
        // The ad is always requested, and updateDialogAdVisibility then hides it when offline.
        dialogAdView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getResources().getString(R.string.test_device_id)).build());
        updateDialogAdVisibility();


        ImageView iv_image = dialog.findViewById(R.id.iv_image);

        // The stored string is a plain file path with no scheme; selectedIndex must be a valid
        // index into creationPaths.
        iv_image.setImageURI(Uri.parse(creationPaths.get(selectedIndex)));

        dialog.show();
    }

    public void updateTopAdVisibility() {
        if (isNetworkAvailable(getApplicationContext())) {
            topAdView.setVisibility(View.VISIBLE);
        } else {
            topAdView.setVisibility(View.GONE);
        }

    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build());


    }

    public void updateDialogAdVisibility() {
        if (isNetworkAvailable(getApplicationContext())) {
            dialogAdView.setVisibility(View.VISIBLE);
        } else {
            dialogAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // This activity does not finish itself here; it returns to HomeScreenActivity with
        // CLEAR_TOP, after the ad closes if one is loaded.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    Intent intent = new Intent(My_Creation_Activity.this, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            });
            interstitialAd.show();
        } else {
            Intent intent = new Intent(My_Creation_Activity.this, HomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__creation);
        topAdView = findViewById(R.id.adView);
        topAdView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getResources().getString(R.string.test_device_id)).build());
        // Visibility is fixed once at creation from the network state at that moment.
        updateTopAdVisibility();
        loadInterstitialAd();


        gridView = findViewById(R.id.lv_my_creation);

        // The adapter receives the same list object that is then cleared and refilled on the next
        // lines.
        galleryAdapter = new ImageAdapter(My_Creation_Activity.this, creationPaths);
        // Clearing before the scan stops a second launch from duplicating entries in the static
        // list.
        creationPaths.clear();
        // For an app_name of "Lab" the scanned folder is <external storage root>/Lab/.
        loadImagePaths(new File(Environment.getExternalStorageDirectory().getPath() + "/"+getResources().getString(R.string.app_name)+"/"));
        gridView.setAdapter(galleryAdapter);
        gridView.setOnItemClickListener(new GridItemClickListener());


        backImageView = findViewById(R.id.Iv_back_creation);

        backImageView.setOnClickListener(new BackClickListener());

    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }
}
