/*
 * Runs the camera screen: a CameraFrameProvider feeds a ContentView preview, and the screen offers
 * three ways into EditorActivity. Capture pauses the preview, saves the rendered bitmap to a temp
 * file through ContentCache, then opens the editor. Gallery pick runs an image picker, then a 4:5
 * crop, then the editor. The rotate button fades in an overlay, disables both buttons and switches
 * camera facing on an AsyncTask, and ProviderListener undoes both when the provider reports back.
 * onPause and onDestroy stop the preview, and onResume restarts it. An interstitial ad, when
 * loaded, is shown before opening the editor and before leaving the screen.
 */
package com.aldatix.apps.photoLab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldatix.apps.photoLab.storage.ContentCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linecorp.kuru.service.callback.ResultCallback;
import com.linecorp.kuru.service.provider.CameraFrameProvider;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.view.ContentView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class MainActivity extends FragmentActivity {
    /**
     * Overlay that covers the preview while the camera switches; it is faded in by
     * RotateCameraClickListener and faded out by ProviderListener.
     */
    private FrameLayout fadeView;
    private CameraFrameProvider cameraProvider;
    private ContentView contentView;
    /**
     * Both buttons stay disabled and dimmed from a rotate click until the provider's success or
     * error callback.
     */
    private ImageButton captureButton, rotateCameraButton;
    /**
     * Shown only when the provider reports a flipped image after a camera toggle.
     */
    private ImageView areaImageView;

    /**
     * Shown on a capture click and dismissed by the save callbacks, or at once if the temp file
     * cannot be created.
     */
    private KProgressHUD progressHud;

    /**
     * Replaced by a fresh instance in every loadInterstitialAd call, which runs in onCreate and
     * after each ad closes, so a newly requested ad is ready for the next show.
     */
    private InterstitialAd interstitialAd;


    /**
     * Disabled buttons are drawn at 20% opacity and enabled ones at full opacity, so the dim state
     * matches the enabled flag.
     */
    private void setButtonsEnabled(boolean enabled){
        if (enabled) {
            captureButton.setEnabled(enabled);
            captureButton.setAlpha(1.0f);

            rotateCameraButton.setEnabled(enabled);
            rotateCameraButton.setAlpha(1.0f);
        } else {
            captureButton.setEnabled(enabled);
            captureButton.setAlpha(0.2f);

            rotateCameraButton.setEnabled(enabled);
            rotateCameraButton.setAlpha(0.2f);
        }
    }

    private void showFadeOverlay(){
        // Cancelling first stops a running fade from finishing after the new one starts;
        // FadeInListener then resets alpha to 0 so every fade-in starts from fully transparent.
        fadeView.animate().cancel();
        fadeView.animate().setListener(new FadeInListener()).alpha(1.0f).setDuration(500).start();
    }

    private void hideFadeOverlay(){
        // Same cancel-then-start pattern as showFadeOverlay; FadeOutListener sets the view to GONE
        // once alpha reaches 0.
        fadeView.animate().cancel();
        fadeView.animate().setListener(new FadeOutListener()).alpha(0.0f).setDuration(500).start();
    }

    /**
     * The preview is paused here. It restarts in onResume when the user returns from the editor,
     * or at once when the save fails.
     */
    private void capturePhoto(final String photoPath){
        pauseCamera();
        
        contentView.capture(new ContentView.ContentCaptureListener() {
            @Override
            public void onCapture(Bitmap bitmap) {
                // The bitmap goes to the temp path chosen in CaptureClickListener, and
                // FileSaveListener reacts to the result.
                ContentCache.saveBitmap(photoPath, bitmap, new FileSaveListener());
            }

            class ShowEditorRunnable implements Runnable{

                @Override
                public void run() {
                    openEditor(photoPath);
                }
            }

            class FileSaveListener extends SimpleFileSaveListener{

                @Override
                public void onFileSaved(boolean success, File file) {
                    progressHud.dismiss();
                    // When success is false the HUD is dismissed but the preview stays paused
                    // until the next onResume; only onFileSaveError restarts it here.
                    if (success) {
                        // Posted to the UI thread because openEditor may show an ad or start an
                        // activity.
                        runOnUiThread(new ShowEditorRunnable());
                    }
                }

                @Override
                public void onFileSaveError() {
                    progressHud.dismiss();
                    // On a save error the user stays on this screen, so the preview is restarted
                    // at once.
                    resumeCamera();
                }
            }
        });
    }


    /**
     * Each stop is guarded by its state check, so repeated calls such as onPause followed by
     * onDestroy do nothing the second time.
     */
    private void pauseCamera(){
        if(cameraProvider.isPreviewing()){
            cameraProvider.stopPreview();
        }

        if(contentView.isStarted()){
            contentView.stop();
        }
    }

    /**
     * Mirrors pauseCamera: each part restarts only if it is stopped, and the preview uses
     * restartPreview.
     */
    private void resumeCamera(){
        if (!cameraProvider.isPreviewing()) {
            cameraProvider.restartPreview();
        }

        if(!contentView.isStarted()){
            contentView.start();
        }
    }

    private void toggleCamera(){
        // The switch runs in doInBackground, off the UI thread; the UI is updated in
        // onPostExecute.
        new CameraToggleTask().execute();
    }

    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        // Builds the request with the test device id from resources; the new instance replaces the
        // previous one in the field.
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(  getResources().getString(R.string.test_device_id)).build());




    }


    /**
     * The photo path travels as the "EXTRA_PHOTO_PATH" extra. If an ad is loaded, the editor
     * starts only in onAdClosed, after a new ad has been requested. Otherwise it starts at once.
     */
    public void openEditor(final String photoPath){
        if(interstitialAd.isLoaded()) {
            // Setting the listener on every call replaces any earlier one, so only the latest path
            // is used when the ad closes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    Intent editorIntent = new Intent(MainActivity.this, EditorActivity.class);
                    editorIntent.putExtra("EXTRA_PHOTO_PATH", photoPath);
                    startActivity(editorIntent);
                }


            });
            interstitialAd.show();

        }
        else {
            Intent editorIntent = new Intent(MainActivity.this, EditorActivity.class);
            editorIntent.putExtra("EXTRA_PHOTO_PATH", photoPath);
            startActivity(editorIntent);
        }
    }


    /**
     * Request code for the gallery pick.
     */
    private final int PICK_IMAGE = 200;

    /**
     * The picked image comes back to onActivityResult under PICK_IMAGE.
     */
    public class PickPhotoClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_PICK,

                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_IMAGE);



        }
    }

    /**
     * Runs in two stages: a PICK_IMAGE result starts the crop screen, and that screen's result is
     * handled by the CROP_IMAGE_ACTIVITY_REQUEST_CODE branch below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case PICK_IMAGE:
                // A cancelled or failed pick does nothing further.
                if(resultCode == RESULT_OK){
                    Uri imageUri = imageReturnedIntent.getData();

                    // Cropping is fixed at a 4:5 aspect ratio with guidelines on and PNG output,
                    // so the editor always receives a 4:5 PNG file.
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(4, 5)
                            .setScaleType(CropImageView.ScaleType.CENTER_INSIDE)
                            .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                            .start(this);

                }

                break;

        }

        // A separate check rather than a switch case, because this branch handles the crop
        // screen's own request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {

                // The editor takes a file path, so the cropped result's URI is reduced to its
                // path.
                openEditor(result.getUri().getPath());


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                Exception error = result.getError();
                // Concatenating with "" turns a null message into the text "null", so the toast
                // always has text.
                Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }
    }




    @Override
    public void onBackPressed() {
        // Same ad gate as openEditor: the activity finishes after the ad closes, or at once if no
        // ad is loaded.
        if(interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    finish();
                }


            });
            interstitialAd.show();

        }
        else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The first ad is requested at creation so it has time to load before the first capture or
        // back press.
        loadInterstitialAd();



        areaImageView = findViewById(R.id.areaImageView);


        // The callback is set before the provider is handed to the ContentView. The preview itself
        // starts only in resumeCamera, which onResume calls after onCreate.
        cameraProvider = new CameraFrameProvider();
        cameraProvider.setCameraCallback(new ProviderListener());

        contentView = findViewById(R.id.surfaceView);
        contentView.setFrameProvider(cameraProvider);

        captureButton = findViewById(R.id.btnCapture);

        captureButton.setOnClickListener(new CaptureClickListener());

        rotateCameraButton = findViewById(R.id.btnRotateCamera);
        rotateCameraButton.setOnClickListener(new RotateCameraClickListener());


        findViewById(R.id.btnPhoto).setOnClickListener(new PickPhotoClickListener());




        fadeView = findViewById(R.id.fadeView);

        // Configured but not shown; CaptureClickListener shows it.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    class CaptureClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The HUD appears before the temp file is created, and the catch below dismisses it if
            // creation throws, in which case capture never starts.
            progressHud.show();
            try {
                capturePhoto(ContentCache.createTempImageFile().getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                progressHud.dismiss();
            }
        }
    }

    /**
     * Does the camera switch on a background thread, then runs updatePreviewVisibility on the UI
     * thread in onPostExecute with the null result.
     */
    class CameraToggleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        protected Void toggleCamera(Void... args){
            if(cameraProvider != null && cameraProvider instanceof CameraFrameProvider){
                // A back-facing camera switches to the front one; any other facing switches to the
                // back one.
                if(cameraProvider.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK){
                    cameraProvider.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }else{
                    cameraProvider.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
            }
            return null;
        }

        protected void updatePreviewVisibility(Void result){
            if(cameraProvider.isFlipped()){
                areaImageView.setVisibility(View.VISIBLE);
            }else{
                areaImageView.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            return toggleCamera(args);
        }

        @Override
        protected void onPostExecute(Void arg) {
            updatePreviewVisibility(arg);
        }
    }

    @Override
    protected void onDestroy() {
        pauseCamera();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the preview whenever the activity leaves the foreground, including while
        // EditorActivity is open.
        pauseCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on first start as well, since onResume follows onCreate, and again on return from
        // the editor.
        resumeCamera();
        super.onResume();
    }

    class RotateCameraClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The overlay and the disabled buttons stay in place until ProviderListener reports
            // success or failure of the switch.
            showFadeOverlay();
            setButtonsEnabled(false);
            toggleCamera();
        }
    }

    class FadeInListener extends AnimatorListenerAdapter{
        @Override
        public void onAnimationStart(Animator animation) {
            // Alpha is forced to 0 before the view is made visible, so the overlay does not flash
            // opaque at the start.
            fadeView.setAlpha(0.0f);
            fadeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fadeView.setAlpha(1.0f);
            fadeView.setVisibility(View.VISIBLE);
        }
    }

    class FadeOutListener extends AnimatorListenerAdapter{
        @Override
        public void onAnimationStart(Animator animation) {
            fadeView.setAlpha(1.0f);
            fadeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fadeView.setAlpha(0.0f);
            // After fading to 0 the overlay is set to GONE, which removes it from layout.
            fadeView.setVisibility(View.GONE);
        }
    }

    /**
     * Success and error are handled the same way: both hide the overlay and re-enable the buttons
     * through runOnUiThread, because they touch views.
     */
    class ProviderListener extends ResultCallback{

        @Override
        public void onSuccess() {
            runOnUiThread(new ProviderReadyRunnable());
        }

        @Override
        public void onError(Exception e) {
            runOnUiThread(new ProviderErrorRunnable());
        }

        class ProviderReadyRunnable implements Runnable{
            @Override
            public void run() {
                hideFadeOverlay();

                setButtonsEnabled(true);
            }
        }

        class ProviderErrorRunnable implements Runnable{
            @Override
            public void run() {
                hideFadeOverlay();
                setButtonsEnabled(true);
            }
        }
    }
}
