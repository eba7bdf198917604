package com.aldatix.apps.photoLab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home screen: the hub the splash opens and the share and My Creations screens go back to. It
 * opens the camera and My Creations.
 */
public class HomeScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        findViewById(R.id.btnCamera).setOnClickListener(new OpenScreenClickListener(MainActivity.class));
        findViewById(R.id.btnMyCreation).setOnClickListener(new OpenScreenClickListener(My_Creation_Activity.class));
    }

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
