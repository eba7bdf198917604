/*
 * Lets the user put downloadable content over a photo passed in by path, choose a frame image to
 * draw on top, tune the content's scale and opacity, then save the composite and share it.
 * onCreate loads the banner and interstitial ads and then runs initViews, which wires every view
 * and posts a delayed selectItem(0); selectItem downloads the content if needed, applyContent
 * loads it into the ContentView, and ContentLoadedHandler.onLoaded closes the progress HUD. Saving
 * goes from saveImage through ContentView.capture, overlayBitmaps and ContentCache.saveBitmap to
 * FileSavedTask on the UI thread, which reports to the caller's listener and opens ShareActivity.
 * The savedFile field is the shared state between edits and saves: applyContent, selectFrame and
 * seek-bar release each set it to null, and a non-null value lets a share reuse the last saved
 * file instead of capturing again.
 */
package com.aldatix.apps.photoLab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatix.apps.photoLab.storage.ContentCache;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.github.sahasbhop.apngview.ApngDrawable;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.github.sahasbhop.apngview.assist.ApngListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linecorp.kuru.service.provider.ImageFrameProvider;
import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.adapter.FrameAdapter;
import com.cyvotor.portra.adapter.RecyclerEventViewAdapter;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.listener.SimpleSwipeTouchListener;
import com.cyvotor.portra.listener.StroageDownloadListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.render.NodeRenderer;
import com.cyvotor.portra.sys.PackageHelper;
import com.cyvotor.portra.view.ContentView;
import com.cyvotor.portra.view.OpacitySeekBar;
import com.cyvotor.portra.view.ScaleSeekBar;

import java.io.File;

public class EditorActivity extends AppCompatActivity {

    /**
     * Public and static, and written on every save; resultBitmap is recycled in the save callback,
     * so after that only resultFile still refers to usable data.
     */
    public static Bitmap resultBitmap;
    public static File resultFile;
    private ContentView contentView;
    private NodeRenderer nodeRenderer;
    private ScaleSeekBar scaleSeekBar;
    private OpacitySeekBar opacitySeekBar;
    private TextView notificationLabel;
    private ImageButton saveButton;

    private ContentAdapter contentAdapter;
    private FrameAdapter frameAdapter;
    private RecyclerView contentRecycler;
    private ImageSwitcher frameSwitcher;
    private ImageView loadingView;
    private LinearLayout seekBarLayout;
    private ImageFrameProvider frameProvider;
    private ShareDialog shareDialog;
    /**
     * The file saved for the current edit state, or null when the picture has changed since the
     * last save; saveImage reuses it when it is set and a listener is given.
     */
    private File savedFile;
    /**
     * Shown by showNotification once the content finishes loading; set in applyContent.
     */
    private String contentName;
    /**
     * Set in selectFrame and shown as the notification text for the new frame.
     */
    private String frameName;
    private KProgressHUD progressHud;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Produces a new bitmap with base's size and config; base is drawn first and overlay is stretched
     * over the whole canvas on top of it, ignoring overlay's aspect ratio. For example, a 1080x1440
     * base and a 500x500 overlay give a 1080x1440 result with overlay scaled to 1080x1440.
     */
    private Bitmap overlayBitmaps(Bitmap base, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        // A null source rect means the whole overlay bitmap is drawn into the destination rect.
        canvas.drawBitmap(overlay, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        return result;
    }

    /**
     * select Item
     */
    private synchronized void selectItem(final int selectionPosition) {
        // Choosing the item that is already selected does nothing, so a tap on it only toggles the
        // seek bars in ContentItemListener.
        if (contentAdapter.getSelectionPosition() != selectionPosition) {

            contentRecycler.scrollToPosition(selectionPosition);

            final int oldPosition = contentAdapter.getSelectionPosition();
            // findViewHolderForAdapterPosition returns null for positions that are not laid out on
            // screen, so both holders are null-checked before each use and the adapter's own
            // selection is still updated.
            final ContentAdapter.ItemViewHolder oldHolder = (ContentAdapter.ItemViewHolder) contentRecycler.findViewHolderForAdapterPosition(oldPosition);
            if (oldHolder != null) {
                oldHolder.deSelection();
            }

            final ContentAdapter.ItemViewHolder newHolder = (ContentAdapter.ItemViewHolder) contentRecycler.findViewHolderForAdapterPosition(selectionPosition);
            if (newHolder != null) {
                newHolder.selectionPosition(selectionPosition);
            }

            // The new position is stored before any download starts, so swipes made while
            // downloading step on from this item.
            contentAdapter.setSelectionPosition(selectionPosition);

            // This HUD is dismissed by ContentLoadedHandler.onLoaded after the content loads, or
            // by the failure branches of the download listener below.
            progressHud.show();

            try {
                final ContentBase content = contentAdapter.getFilterContent(selectionPosition);

                // On first use the content is marked as seen in preferences and its "new" badge is
                // hidden on the visible holder.
                if (content.isNew(this)) {
                    PreferenceManager.setActiveContent(this, content.getUid(), true);
                    if (newHolder != null) {
                        newHolder.getNewIconImageView().setVisibility(View.GONE);
                    }
                }

                // Content already on the device is applied at once; otherwise it is applied from
                // onSuccess after the download.
                if (content.isDownloaded(this)) {
                    applyContent(content);
                } else {
                    content.downloadContent(this, new StroageDownloadListener() {
                        @Override
                        public void onDownloadStart() {
                            if (newHolder != null) {
                                newHolder.downloadViewShow();
                                Log.w("msg", "onDownloadStart");
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Errors in the failure handling are caught so a failed download
                            // cannot crash through this callback; the exception's message is shown
                            // as a long toast.
                            try {
                                if (newHolder != null) {
                                    newHolder.downloadViewCancel();
                                }
                                progressHud.dismiss();
                                Log.w("msg", "onFailure");
                                Toast.makeText(EditorActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(boolean isSuccess, ContentBase content) {

                            // When isSuccess is false the indicator is cancelled and the HUD
                            // dismissed, but the selection stays on this position and the content
                            // is not applied.
                            if (isSuccess) {
                                if (newHolder != null) {
                                    newHolder.downloadViewHide();
                                }
                                applyContent(content);
                                Log.w("msg", "onSuccess isSuccess");
                            } else {
                                if (newHolder != null) {
                                    newHolder.downloadViewCancel();
                                }
                                progressHud.dismiss();
                                Log.w("msg", "onSuccess");
                            }
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Two paths: with a saved file and a listener the listener gets that file at once, with no
     * capture and no ad; otherwise a new capture is made. For example, tapping Share twice without
     * editing captures once and then reuses savedFile.
     */
    private synchronized void saveImage(final SimpleFileSaveListener listener) {

        if (savedFile != null && listener != null) {
            listener.onFileSaved(true, savedFile);
        } else {
            buildFileName();

            // The interstitial is shown when it is ready, but the save does not wait for it;
            // closing it loads the next one.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                    }
                });
                interstitialAd.show();
            }

            // The HUD may still be showing from a content load, so it is only shown when not
            // already visible.
            if (!progressHud.isShowing()) {
                progressHud.show();
            }

            // Content Capture
            contentView.capture(new ContentView.ContentCaptureListener() {
                @Override
                public void onCapture(Bitmap bitmap) {
                    // A null capture hides the HUD and ends the save here without any listener
                    // callback.
                    if (bitmap != null) {

                        // The drawable in the frame switcher's current view is cast to
                        // GlideBitmapDrawable, so any other drawable type fails here with a
                        // ClassCastException. The frame ends up on top of the captured content and
                        // is scaled to the capture's size.
                        resultBitmap = overlayBitmaps(bitmap,
                                ((GlideBitmapDrawable) ((ImageView) frameSwitcher.getCurrentView()).getDrawable()).getBitmap());
                        if (bitmap != null) {
                            // The capture is recycled once composed, since overlayBitmaps wrote
                            // the result into a new bitmap.
                            bitmap.recycle();
                        }

                        resultFile = ContentCache.newImageFile();
                        Log.w("msg", "Save PhotoDestFile :- " + resultFile);

                        ContentCache.saveBitmap(resultFile.getAbsolutePath(), resultBitmap, new SimpleFileSaveListener() {
                            @Override
                            public void onFileSaved(boolean ok, File file) {

                                // The composed bitmap is recycled as soon as saveBitmap reports
                                // back; from then on only the file holds the image.
                                if (resultBitmap != null) {
                                    resultBitmap.recycle();
                                }

                                savedFile = resultFile;
                                // Asks the media scanner to index the new file so it shows up in
                                // the device gallery.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
                                // The UI steps are posted with runOnUiThread, so these callbacks
                                // may run on any thread.
                                runOnUiThread(new FileSavedTask());
                            }

                            @Override
                            public void onFileSaveError() {
                                runOnUiThread(new FileSaveErrorTask());
                            }

                            class FileSavedTask implements Runnable {
                                @Override
                                public void run() {
                                    // Save is disabled until the next edit, then the caller's
                                    // listener runs (a share, for the share buttons) before
                                    // ShareActivity is started.
                                    setSaveEnabled(false);
                                    progressHud.dismiss();
                                    if (listener != null) {
                                        listener.onFileSaved(true, savedFile);
                                    }
                                    startActivity(new Intent(EditorActivity.this, ShareActivity.class));
                                }
                            }

                            class FileSaveErrorTask implements Runnable {
                                @Override
                                public void run() {
                                    // On failure the listener gets false and a null file;
                                    // savedFile is cleared only in the branch where a listener
                                    // exists.
                                    progressHud.dismiss();
                                    if (listener != null) {
                                        listener.onFileSaved(false, null);
                                        savedFile = null;
                                    }
                                }
                            }
                        });
                    } else {
                        progressHud.dismiss();
                    }
                }
            });
        }
    }

    private synchronized void applyContent(ContentBase content) {
        // The name is kept for the notification shown in onLoaded, and savedFile is cleared
        // because the picture now differs from any saved file.
        contentName = content.getName();
        contentView.loadContent(content);
        contentView.requestRender();
        setSaveEnabled(true);
        savedFile = null;
    }

    /**
     * show Notification View
     */
    private void showNotification(String text) {
        // Cancelling first lets a second call restart the fade; the label shows at full opacity
        // for a 1000 ms delay and then fades out over 300 ms.
        notificationLabel.animate().cancel();
        notificationLabel.setAlpha(1.0f);
        notificationLabel.setText(text);
        notificationLabel.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Pins alpha at 0 at the end, including when the animation is cancelled
                        // before it finishes.
                        notificationLabel.setAlpha(0);
                    }
                })
                .alpha(0)
                .setDuration(300)
                .setStartDelay(1000)
                .start();
    }

    /**
     * set save enabled
     */
    private void setSaveEnabled(boolean enable) {
        // A disabled button is dimmed to 0.2 alpha as well as being set not enabled.
        if (enable) {
            saveButton.setAlpha(1.0f);
        } else {
            saveButton.setAlpha(0.2f);
        }
        saveButton.setEnabled(enable);
    }

    // check Internet Connection
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself connected; a null
        // active network means offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void selectFrame(int frameIndex) {

        // The index must be in range for the frame adapter; the swipe handlers in initViews wrap
        // it into 0..count-1 before calling here.
        frameName = frameAdapter.getFrameName(frameIndex);

        frameAdapter.setFrameImage(frameIndex);

        showNotification(frameName);
        setSaveEnabled(true);
        savedFile = null;

    }

    private void shareToFacebook(String path) {
        // The path is a plain file path, so parsing it as a Uri and taking getPath gives the same
        // path back before the existence check.
        Uri imageUri = Uri.parse(path);

        File fileToShare = new File(imageUri.getPath());
        if (fileToShare.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(fileToShare.getAbsolutePath());
            if (bitmap != null) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                // The hashtag is "#", the app name and "filter" joined; an app name of "Lab" would
                // give "#Labfilter".
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .setShareHashtag(new ShareHashtag.Builder()
                                .setHashtag("#" + getResources().getString(R.string.app_name) + "filter")
                                .build())
                        .addPhoto(photo)
                        .build();
                // If the Facebook share dialog cannot be shown, the link error toast is shown
                // instead.
                if (ShareDialog.canShow(ShareContent.class)) {
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                } else {
                    Toast.makeText(this, getString(R.string.ALERT_ERROR_LINK_FACEBOOK), Toast.LENGTH_SHORT).show();
                }
                bitmap.recycle();
            } else {
                Toast.makeText(this, getString(R.string.PORTRA_SHARE_NOT_FOUND_IMAGE_FILE), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.PORTRA_SHARE_NOT_FOUND_IMAGE_FILE), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToInstagram(String path) {
        String packageName = "com.instagram.android";
        // Instagram is targeted directly with setPackage, so it must be installed; if it is not,
        // the Instagram error toast is shown.
        if (PackageHelper.isPackageInstalled(packageName, this)) {
            Uri imageUri = Uri.parse(path);
            File fileToShare = new File(imageUri.getPath());
            if (fileToShare.exists()) {
                try {
                    // The authority must match a FileProvider declared for this app; any exception
                    // from building or starting the intent gives the Instagram error toast.
                    Uri providerUri = FileProvider.getUriForFile(this, "com.aldatix.apps.photoLab.provider", fileToShare);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, providerUri);
                    intent.setPackage(packageName);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.ALERT_ERROR_LINK_INSTAGRAM), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.PORTRA_SHARE_NOT_FOUND_IMAGE_FILE), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.ALERT_ERROR_LINK_INSTAGRAM), Toast.LENGTH_SHORT).show();
        }
    }

    private void showSeekBars() {
        // Cancelling a running hide first stops its end listener from setting the layout back to
        // GONE after this fade-in starts.
        seekBarLayout.animate().cancel();
        seekBarLayout.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Starting from alpha 0 while made visible lets the layout fade in rather
                        // than appear at once.
                        seekBarLayout.setAlpha(0);
                        seekBarLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBarLayout.setAlpha(1.0f);
                    }
                })
                .alpha(1.0f)
                .setDuration(300)
                .start();
    }

    private void shareToOthers(String path) {

        // The FileProvider URI with FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the
        // private file; getUriForFile throws IllegalArgumentException for paths outside the
        // provider's configured roots.
        Uri shareUri = FileProvider.getUriForFile(this, "com.aldatix.apps.photoLab.provider", new File(path));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, "Share To"));
    }

    private void hideSeekBars() {
        seekBarLayout.animate().cancel();
        seekBarLayout.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        seekBarLayout.setAlpha(1);
                        seekBarLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Setting GONE at the end removes the layout from touch handling and is
                        // the state onSingleTapUpEvent and ContentItemListener test to decide
                        // whether to show it again.
                        seekBarLayout.setAlpha(0);
                        seekBarLayout.setVisibility(View.GONE);
                    }
                })
                .alpha(0)
                .setDuration(300)
                .start();
    }

    private void buildFileName() {
        if (scaleSeekBar.getProgress() > 0) {
            String.format("%s_%s_SCALEON", contentName, frameName);
        } else {
            String.format("%s_%s", contentName, frameName);
        }

    }

    /**
     * Replaces the field with a new instance and starts loading it; it runs in onCreate and again
     * each time an interstitial is closed, so later isLoaded checks refer to the fresh ad.
     */
    public void loadInterstitialAd() {
        // Interstitial 초기화
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build());
    }

    public void updateAdVisibility() {
        // Checked only once here, from onCreate; the banner stays hidden for the activity's life
        // if it started offline.
        if (isNetworkAvailable(getApplicationContext())) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    protected void initViews() {
        // Without the "EXTRA_PHOTO_PATH" extra the activity finishes early, leaving every field
        // set below null.
        String photoFilePath = getIntent().getStringExtra("EXTRA_PHOTO_PATH");

        if (photoFilePath == null) {
            Toast.makeText(this, "Image Error.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String countryCode = PreferenceManager.getDefaultLoadCountryCode(this);
        // Country metadata is requested from the preference's default country code before the
        // adapters are created.
        ContentCache.getInstance(this).loadCountryMetaData(countryCode);

        contentView = findViewById(R.id.surfaceView);
        loadingView = findViewById(R.id.loadWrapperView);

        // The photo path reaches the content view only through this provider; onLoaded marks it
        // dirty after each content load.
        frameProvider = new ImageFrameProvider(photoFilePath);

        nodeRenderer = new NodeRenderer(contentView);
        notificationLabel = findViewById(R.id.notificationLabelView);

        scaleSeekBar = findViewById(R.id.scale_seek_bar);
        // Both bars start at 35; their mapped values reach the renderer in onPreRenderLoaded once
        // content is loaded.
        scaleSeekBar.setProgress(35);

        opacitySeekBar = findViewById(R.id.opacity_seek_bar);
        opacitySeekBar.setProgress(35);

        seekBarLayout = findViewById(R.id.seek_bar_layout);

        contentView.setFrameProvider(frameProvider);
        contentView.setContentLoadListener(new ContentLoadedHandler());
        // Vertical swipes step through frames and horizontal swipes step through content, both
        // wrapping at the ends.
        contentView.setOnTouchListener(new SimpleSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                int frameCount = frameAdapter.getFrameCount();
                int selectedPosition = frameAdapter.getSelectedFrameIndex();
                selectedPosition -= 1;
                // Wraps to the last frame: with 5 frames at index 0, a swipe up selects index 4.
                if (selectedPosition < 0) selectedPosition = frameCount - 1;
                selectFrame(selectedPosition);
            }

            @Override
            public void onSwipeBottom() {
                int frameCount = frameAdapter.getFrameCount();
                int selectedPosition = frameAdapter.getSelectedFrameIndex();
                selectedPosition += 1;
                // Wraps to the first frame: with 5 frames at index 4, a swipe down selects index
                // 0.
                if (selectedPosition >= frameCount) selectedPosition = 0;
                selectFrame(selectedPosition);
            }

            @Override
            public void onSwipeLeft() {
                int selectedPosition = contentAdapter.getSelectionPosition();
                selectedPosition += 1;
                // With 3 items at position 2, a swipe left wraps to position 0.
                if (selectedPosition >= contentAdapter.getItemCount()) {
                    selectedPosition = 0;
                }
                selectItem(selectedPosition);
            }

            @Override
            public void onSwipeRight() {
                int selectedPosition = contentAdapter.getSelectionPosition();
                selectedPosition -= 1;
                if (selectedPosition < 0) {
                    selectedPosition = contentAdapter.getItemCount() - 1;
                }
                selectItem(selectedPosition);
            }

            @Override
            public void onSingleTapUpEvent() {
                // A single tap on the content toggles the seek bar layout.
                if (seekBarLayout.getVisibility() == View.VISIBLE) {
                    hideSeekBars();
                } else {
                    showSeekBars();
                }
            }
        });

        contentAdapter = new ContentAdapter(this, contentView);
        contentAdapter.setEventListener(new ContentItemListener());

        frameSwitcher = findViewById(R.id.frameImageSwitcher);
        frameAdapter = new FrameAdapter(this, frameSwitcher);
        // Frame 0 is shown directly through the adapter, without the notification or save-state
        // changes that selectFrame makes.
        frameAdapter.setFrameImage(0);

        contentRecycler = findViewById(R.id.recyclerViewContent);
        contentRecycler.setAdapter(contentAdapter);
        contentRecycler.addItemDecoration(new SpacingItemDecoration(4, 0, 4, 0));
        ((SimpleItemAnimator) contentRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Both bars share one handler type, which reads both bars whichever one was moved.
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler());
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler());

        // The HUD is built here but shown only by selectItem and saveImage.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.btnFacebook).setOnClickListener(new FacebookClickListener());
        findViewById(R.id.btnShare).setOnClickListener(new ShareClickListener());
        findViewById(R.id.btnInstagram).setOnClickListener(new InstagramClickListener());

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new SaveClickListener());

        shareDialog = new ShareDialog(this);

        Handler handler = new Handler(Looper.getMainLooper());
        // Posting with a 30 ms delay makes the first selection run after onCreate has returned
        // rather than inside it.
        handler.postDelayed(new InitialSelectionTask(), 30);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is ready the activity finishes only after it is closed; otherwise
        // it finishes at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        adView = findViewById(R.id.adView);

        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")   // all emulators
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build());
        // Hides the banner when no network is connected at creation time.
        updateAdVisibility();

        // Interstitial 초기화
        loadInterstitialAd();

        // initViews runs after both ad objects exist, so onBackPressed and saveImage can use
        // interstitialAd even when initViews finishes early.
        initViews();
    }

    @Override
    protected void onDestroy() {

        // initViews() returns before creating the HUD when no photo path is given
        if (progressHud != null) {
            progressHud.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // View Listeners
    class InstagramClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saves or reuses the saved file, then shares to Instagram only when the save
            // succeeded.
            saveImage(new InstagramShareListener());
        }

        class InstagramShareListener extends SimpleFileSaveListener {
            @Override
            public void onFileSaved(boolean isSuccess, File file) {
                if (isSuccess) {
                    shareToInstagram(file.getAbsolutePath());
                }
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saves or reuses the saved file, then opens the system share chooser only on success.
            saveImage(new ShareListener());
        }

        class ShareListener extends SimpleFileSaveListener {
            @Override
            public void onFileSaved(boolean isSuccess, File file) {
                if (isSuccess) {
                    shareToOthers(file.getAbsolutePath());
                }
            }
        }
    }

    class FacebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saves or reuses the saved file, then shares to Facebook only on success.
            saveImage(new FacebookShareListener());
        }

        class FacebookShareListener extends SimpleFileSaveListener {
            @Override
            public void onFileSaved(boolean isSuccess, File file) {
                if (isSuccess) {
                    shareToFacebook(file.getAbsolutePath());
                }
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Same flow as onBackPressed: finish after the interstitial is closed, or at once when
            // none is ready.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                finish();
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The listener is non-null, so with savedFile set this would only reach the empty
            // callback; the save button is disabled after each save until an edit clears
            // savedFile.
            saveImage(new SaveListener());
        }

        class SaveListener extends SimpleFileSaveListener {
            @Override
            public void onFileSaved(boolean isSuccess, File file) {
            }
        }
    }

    class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Values are applied only when a drag ends, not during it, and both bars are pushed
            // each time; the edit clears savedFile and re-enables save.
            nodeRenderer.setTagNodeScale(scaleSeekBar.getSeekScaleValue());
            nodeRenderer.setTagNodeOpacity(opacitySeekBar.getSeekScaleValue());
            contentView.requestRender();
            savedFile = null;
            setSaveEnabled(true);
        }
    }

    class ContentLoadedHandler implements ContentView.ContentLoadedListener {
        @Override
        public void onPreRenderLoaded(long id) {
            // Applies the current bar values before the newly loaded content renders, so it keeps
            // the user's scale and opacity.
            nodeRenderer.setTagNodeScale(scaleSeekBar.getSeekScaleValue());
            nodeRenderer.setTagNodeOpacity(opacitySeekBar.getSeekScaleValue());
        }

        @Override
        public void onLoaded(ContentBase content) {
            // Marks the frame provider dirty after each load; then closes the HUD and the initial
            // loading view and shows the content name.
            frameProvider.markDirty();
            if (progressHud.isShowing()) {
                progressHud.dismiss();
            }
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            showNotification(contentName);
            // The coach tooltip appears only while this preference is true; it is set to false
            // before the display, so it is not retried even if loading fails.
            if (PreferenceManager.getVisibleOfEditorCoachAPNG(getBaseContext())) {

                try {
                    // Coach 표기 이후 더이상 보이지 않게 하기
                    PreferenceManager.setVisibleOfEditorCoachAPNG(getBaseContext(), false);

                    // APNG Process 모두 Memory에 초기화
                    ApngImageLoader.getInstance().init(getApplicationContext());

                    // local에서 APNG 불러오기
                    ApngImageLoader.getInstance().displayApng("assets://APNG/tooltip.png", (ImageView) (frameSwitcher.getCurrentView()), new ApngImageLoader.ApngConfig(1, true, false), new TooltipLoadListener());

                } catch (Exception e) {
                }

            }
        }

        /**
         * The tooltip is drawn into the frame switcher's current ImageView in place of the frame;
         * when it ends, frame 0 is set again whatever frame was selected before.
         */
        class TooltipLoadListener extends ApngListener {
            @Override
            public void onAnimationEnd(ApngDrawable apngDrawable) {
                // APNG 표준 Frame으로 변경함
                frameAdapter.setFrameImage(0);

            }
        }

    }

    class InitialSelectionTask implements Runnable {
        @Override
        public void run() {
            selectItem(0);
        }
    }

    class ContentItemListener implements RecyclerEventViewAdapter.EventListener {
        @Override
        public boolean onClick(View v, int position) {
            // A tap on the selected item toggles the seek bars; selectItem then returns at once
            // because the position is unchanged.
            if (contentAdapter.getSelectionPosition() == position) {
                if (seekBarLayout.getVisibility() == View.GONE) {
                    showSeekBars();
                } else if (seekBarLayout.getVisibility() == View.VISIBLE) {
                    hideSeekBars();
                }
            }
            selectItem(position);
            return false;
        }

        @Override
        public boolean onLongClick(View v, int position) {
            // Long presses are ignored and return false.
            return false;
        }
    }

}
