/*
 * Wires the home screen's three buttons. Two of them open a screen directly through
 * OpenScreenClickListener. The shimmer button starts the gallery picker with PICK_SHIMMER_PHOTO,
 * and its answer comes back through onActivityResult. Only a successful pick with that request
 * code reaches ShimmerMainActivity.startWithUri, which is handed the picked image's URI.
 */
package com.aldatix.apps.photoLab;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldatix.apps.photoLab.Shimmer.activities.ShimmerMainActivity;

/**
 * Home screen: the hub the splash opens and the share and My Creations screens go back to. It
 * opens the camera, the shimmer editor on a photo picked from the gallery, and My Creations.
 */
public class HomeScreenActivity extends AppCompatActivity {
    /**
     * Request code that ties the gallery pick to its result; a result with any other code is
     * passed to super and nothing more.
     */
    private static final int PICK_SHIMMER_PHOTO = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        findViewById(R.id.btnCamera).setOnClickListener(new OpenScreenClickListener(MainActivity.class));
        findViewById(R.id.btnShimmer).setOnClickListener(new PickShimmerPhotoClickListener());
        findViewById(R.id.btnMyCreation).setOnClickListener(new OpenScreenClickListener(My_Creation_Activity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result code other than RESULT_OK and starts nothing, and data
        // is read only after both checks pass.
        if (requestCode == PICK_SHIMMER_PHOTO && resultCode == RESULT_OK) {
            ShimmerMainActivity.startWithUri(this, data.getData());
        }
    }

    class PickShimmerPhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    PICK_SHIMMER_PHOTO);
        }
    }

    /**
     * One listener class serves every screen: the Class given at construction becomes the target
     * of the explicit Intent built on each click.
     */
    class OpenScreenClickListener implements View.OnClickListener {
        private final Class<?> screen;

        OpenScreenClickListener(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View view) {
            startActivity(new Intent(HomeScreenActivity.this, screen));
        }
    }
}
