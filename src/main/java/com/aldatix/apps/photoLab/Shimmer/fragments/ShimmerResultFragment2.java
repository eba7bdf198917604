/*
 * Shows a photo with the shimmer effect and lets the user change the brush mask, its opacity and
 * the frame panel before saving the rendered result as a JPEG. onCreateView runs FindControls,
 * which calls doMasking and InflatingBottomMenu. doMasking decodes the selected theme's frame,
 * overlay and blend files, and one second later ApplyMaskRunnable masks the stacked views and
 * starts finalGPUAssignAsyncTask, which renders them into GPUImageViewBlend through a filter
 * group. Views, context, preferences and the progress dialog sit in static fields so the public
 * static methods can reach them, and each onCreateView reassigns them. Brush and opacity changes
 * rebuild ShimmerFiles.previewBitmap and rerun doMasking, while panelState decides what back and
 * the top button do.
 */
package com.aldatix.apps.photoLab.Shimmer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatix.apps.photoLab.DrawingView.SingleBrushDrawingView;
import com.aldatix.apps.photoLab.MaskableFrameLayout.MaskableFrameLayout;
import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.Shimmer.activities.SavedActivity;
import com.aldatix.apps.photoLab.Shimmer.activities.ShimmerMainActivity;
import com.aldatix.apps.photoLab.Shimmer.adapter.BrushShapeAdapter;
import com.aldatix.apps.photoLab.imaging.AppMasterStore;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;
import com.aldatix.apps.photoLab.model.IntValueHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the click listener for the menu buttons and the top button, and as the listener for the
 * opacity seek bar.
 */
public class ShimmerResultFragment2 extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * When loaded, this ad is shown before a save goes ahead; loadInit replaces it with a freshly
	 * requested one.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * These are static so the static masking and blending code can reach them; FindControls
	 * rebinds them on every onCreateView.
	 */
	private static ImageView imgBlurView, mainImageView, imgDefaultOverlay,
	imgPngFrame, imgJpgFrame;
	int DisplayWidth, DisplayHeight;

	public static FrameLayout DownloadFragment;
	View rootView, MainMenu;

	ImageView ic_clear;
	RelativeLayout template_container;

	public static AppMasterStore appPrefs;
	private static Context mContext;
	/**
	 * Five brush preview drawables, handed to the recycler in this order by BindBrushData.
	 */
	public static int[] brush = { R.drawable.prev_brush_100,
		R.drawable.prev_brush_80, R.drawable.prev_brush_60,
		R.drawable.prev_brush_40, R.drawable.prev_brush_20 };

	private static ProgressDialog progress;
	ImageView imgEdit;

	private static MaskableFrameLayout finalMaskLayout;

	private static Animation animation = null;
	LinearLayout LL_Brush, LL_BrushOpacity;

	static ImageView imgButtonImage;
	LinearLayout toolbar_area, LL_Done;

	SeekBar seekbar;
	TextView txtProgressValue;

	public ShimmerResultFragment2() {

	}

	/**
	 * Root of external storage. Theme files are found at path + appDataDir + shimmerDir +
	 * directory + "/name", with no separator inserted between the first four pieces.
	 */
	private static String path = Environment.getExternalStorageDirectory()
			.toString();

	private static GPUImageView GPUImageViewBlend;
	private static RelativeLayout FL_ImageFinal, RL_DefaultOverlay,
	RL_MainLayout;
	private static MaskableFrameLayout imgMaskableFrameLayout,
	imgMaskableFrameLayoutDefaultOverlay, imgMaskableFrameLayoutFrame;

	/**
	 * Shows ShimmerFiles.overlayBitmap unchanged in imgBlurView, the bottom layer; doMasking calls
	 * it first on every pass.
	 */
	private static void blurImage() {
		
		imgBlurView.setDrawingCacheEnabled(true);
		imgBlurView.setImageBitmap(ShimmerFiles.overlayBitmap);
	}

	private void BindBrushData() {
		// The last argument turns on reverseLayout, so the horizontal list starts from the right
		// edge.
		recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
		ArrayList<IntValueHolder> lstBrush = new ArrayList<IntValueHolder>();

		for (int i = 0; i < brush.length; i++) {
			lstBrush.add(new IntValueHolder(brush[i]));
		}

		recycler_view.setAdapter(new BrushShapeAdapter(lstBrush,
				getActivity()));
	}

	private void FindControls(View v) {
		// Seeds the unfaded mask with the incoming preview, so an opacity change made before any
		// brush redraw fades that preview.
		brushedMask = ShimmerFiles.previewBitmap;

		try {

			mainImageView = v.findViewById(R.id.imgCroppdImage);
			imgDefaultOverlay = v
					.findViewById(R.id.imgDefaultOverlay);
			imgPngFrame = v.findViewById(R.id.imgPngFrame);
			imgJpgFrame = v.findViewById(R.id.imgJpgFrame);

			imgBlurView = v.findViewById(R.id.imgBlurView);

			imgMaskableFrameLayout = v
					.findViewById(R.id.imgMaskableFrameLayout);
			imgMaskableFrameLayoutDefaultOverlay = v
					.findViewById(R.id.imgMaskableFrameLayoutDefaultOverlay);
			imgMaskableFrameLayoutFrame = v
					.findViewById(R.id.imgMaskableFrameLayoutFrame);

			finalMaskLayout = v
					.findViewById(R.id.alskjdflka);
			GPUImageViewBlend = v
					.findViewById(R.id.GPUImageViewBlend);

			FL_ImageFinal = v.findViewById(R.id.FL_ImageFinal);
			RL_MainLayout = v.findViewById(R.id.RL_MainLayout);

			// Drawing caches are turned on here because finalGPUAssignAsyncTask later reads
			// FL_ImageFinal and RL_DefaultOverlay through getDrawingCache().
			RL_DefaultOverlay = v.findViewById(R.id.RL_DefaultOverlay);
			RL_DefaultOverlay.setDrawingCacheEnabled(true);
			RL_DefaultOverlay.buildDrawingCache();

			imgMaskableFrameLayoutDefaultOverlay.setDrawingCacheEnabled(true);
			imgMaskableFrameLayoutDefaultOverlay.buildDrawingCache();

			// The final stack takes the exact size of overlayBitmap. For example, a 720x960
			// overlay gives a 720x960 centred frame, and the default overlay and GPU view later
			// get the same size, so the layers line up.
			FrameLayout.LayoutParams finalParams = new FrameLayout.LayoutParams(
					ShimmerFiles.overlayBitmap.getWidth(),
					ShimmerFiles.overlayBitmap.getHeight());
			finalParams.gravity = Gravity.CENTER;
			FL_ImageFinal.setLayoutParams(finalParams);

			FL_ImageFinal.setDrawingCacheEnabled(true);
			FL_ImageFinal.buildDrawingCache();

			DownloadFragment = v
					.findViewById(R.id.DownloadFragment);

			toolbar_area = v.findViewById(R.id.toolbar_area);
			LL_Done = v.findViewById(R.id.LL_Done);
			LL_Done.setVisibility(View.VISIBLE);
			imgButtonImage = v.findViewById(R.id.imgButtonImage);
			imgEdit = v.findViewById(R.id.imgReset);
			imgEdit.setVisibility(View.VISIBLE);
			imgEdit.setOnClickListener(this);

			imgButtonImage.setOnClickListener(this);
			// appPrefs and mContext must be set before showProgress and doMasking, which both read
			// them.
			appPrefs = new AppMasterStore(getActivity());
			mContext = getActivity();
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			DisplayWidth = display.getWidth();
			DisplayHeight = display.getHeight();
			// This dialog stays up until finalGPUAssignAsyncTask finishes and calls
			// dismissProgress.
			showProgress();

			doMasking(appPrefs.getSelectedDirectory());
			InflatingBottomMenu();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InflatingBottomMenu() {

		try {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The menu is inflated without attaching and is then added by hand, so toolbar_area's
			// layout params apply to it.
			MainMenu = inflater.inflate(R.layout.shimmer_result_menu,
					toolbar_area, false);
			toolbar_area.addView(MainMenu);

			LL_MainMenu = MainMenu
					.findViewById(R.id.LL_MainMenu);
			fragment_Brush = MainMenu
					.findViewById(R.id.fragment_Brush);

			recycler_view = MainMenu
					.findViewById(R.id.recycler_view);

			LL_Brush = MainMenu.findViewById(R.id.LL_Brush);
			LL_frames = MainMenu.findViewById(R.id.LL_frames);
			LL_BrushOpacity = MainMenu
					.findViewById(R.id.LL_BrushOpacity);
			ic_clear = MainMenu.findViewById(R.id.ic_clear);
			seekbar = MainMenu.findViewById(R.id.seekbar);
			txtProgressValue = MainMenu
					.findViewById(R.id.txtProgressValue);

			LL_Brush.setOnClickListener(this);
			LL_BrushOpacity.setOnClickListener(this);
			LL_frames.setOnClickListener(this);

			seekbar.setOnSeekBarChangeListener(this);
			BindBrushData();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Second half of doMasking, run on the handler's thread after the delay: it masks the layers
	 * with the current bitmaps and then starts the GPU blend.
	 */
	static class ApplyMaskRunnable implements Runnable {
		@Override
		public void run() {

			try {
				// The frame layer is cut to the overlay's shape, while the photo and default
				// overlay below are cut by the brush mask.
				imgMaskableFrameLayoutFrame.setMask(new BitmapDrawable(
						mContext.getResources(), ShimmerFiles.overlayBitmap));
				// This one drawable of the brush mask is shared by both the photo layer and the
				// default overlay layer.
				BitmapDrawable drawableFrame = new BitmapDrawable(
						mContext.getResources(), ShimmerFiles.previewBitmap);

				imgMaskableFrameLayout.setMask(drawableFrame);
				imgMaskableFrameLayoutDefaultOverlay.setMask(drawableFrame);

				mainImageView.setImageBitmap(ShimmerFiles.thumbBitmap);

				RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
						ShimmerFiles.overlayBitmap.getWidth(),
						ShimmerFiles.overlayBitmap.getHeight());

				RL_DefaultOverlay.setLayoutParams(overlayParams);
				imgDefaultOverlay.setImageBitmap(ShimmerMainActivity.bmpOverlay);

				// Runs only after the masks are in place, because the task snapshots FL_ImageFinal
				// as the base image.
				new finalGPUAssignAsyncTask().execute();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Redraws the whole result for the theme folder directory. It loads the frame, overlay and
	 * blend bitmaps, then hands over to ApplyMaskRunnable; drawNewBrush and
	 * drawNewBrushWithOpacity call it again after each mask change.
	 */
	public static void doMasking(String directory) {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			blurImage();
			Log.w("msg", "path "+path);
			Log.w("msg", "path "+ShimmerFiles.appDataDir);
			Log.w("msg", "path "+ShimmerFiles.shimmerDir);
			Log.w("msg", "path "+directory);

			// The saved frame path decides the format: frame.jpg is used when the path names it,
			// and frame.png otherwise. Only the chosen image view is left visible.
			if (appPrefs.getFramePath().contains("frame.jpg")) {
				imgJpgFrame.setImageBitmap(BitmapFactory.decodeFile(path
						+ ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir
						+ directory + "/frame.jpg", options));
				imgPngFrame.setVisibility(View.GONE);
				imgJpgFrame.setVisibility(View.VISIBLE);

				// Landscape overlays rotate the frame 180 degrees. For example, 1280x720 rotates,
				// while 720x1280 and square images do not.
				if (ShimmerFiles.overlayBitmap.getWidth() > ShimmerFiles.overlayBitmap
						.getHeight())
					imgJpgFrame.setRotation(180);
			} else {
				imgPngFrame.setImageBitmap(BitmapFactory.decodeFile(path
						+ ShimmerFiles.appDataDir + ShimmerFiles.shimmerDir
						+ directory + "/frame.png", options));
				imgPngFrame.setVisibility(View.VISIBLE);
				imgJpgFrame.setVisibility(View.GONE);
				if (ShimmerFiles.overlayBitmap.getWidth() > ShimmerFiles.overlayBitmap
						.getHeight())
					imgPngFrame.setRotation(180);

			}
			// The frame in use, jpg or png; with neither decoded this throws and masking waits for
			// a theme.
			ShimmerFiles.frameBitmap = ((BitmapDrawable) (imgJpgFrame.getVisibility() == View.VISIBLE
					? imgJpgFrame : imgPngFrame).getDrawable()).getBitmap();

			// Stored in ShimmerMainActivity's static fields. ApplyMaskRunnable shows bmpOverlay,
			// and the async task uses bmpBlend as the top blend layer.
			ShimmerMainActivity.bmpOverlay = BitmapFactory.decodeFile(path + ShimmerFiles.appDataDir
					+ ShimmerFiles.shimmerDir + directory
					+ "/defoverlay.jpg", options);
			ShimmerMainActivity.bmpBlend = BitmapFactory.decodeFile(path + ShimmerFiles.appDataDir
					+ ShimmerFiles.shimmerDir + directory
					+ "/defblend.png", options);

			// new Handler() binds to the calling thread's looper, so the masking step runs on that
			// thread about one second later.
			new Handler().postDelayed(new ApplyMaskRunnable(), 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static RecyclerView recycler_view;
	static int AddLoadedCounter = 0;

	/**
	 * panelState is static, so its value carries over to any new instance of this fragment.
	 */
	static int panelState = 0;
	static LinearLayout LL_MainMenu, LL_frames, fragment_Brush;
	/** The mask as the brush last drew it, which each opacity fades anew. */
	private static Bitmap brushedMask;

	/**
	 * Fades the stored brush mask to intOpacity percent and redraws the result. brushedMask itself
	 * is never changed here, so each new value fades the original rather than an already faded
	 * copy.
	 */
	public static void drawNewBrushWithOpacity(int intOpacity) {
		BitmapDrawable drawable = new BitmapDrawable(
				mContext.getResources(), brushedMask);

		// Percent is scaled to the 0 to 255 alpha range with integer division. For example, 50
		// gives 12750 / 100 = 127, 100 gives 255, and 0 gives a fully clear mask.
		drawable.setAlpha(intOpacity * 255 / 100);

		// The faded mask is drawn into a new bitmap.
		ShimmerFiles.previewBitmap = Bitmap.createBitmap(brushedMask.getWidth(), brushedMask.getHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, brushedMask.getWidth(), brushedMask.getHeight());
		// The canvas wraps the new bitmap, so drawing the drawable fills previewBitmap with the
		// faded mask.
		drawable.draw(new Canvas(ShimmerFiles.previewBitmap));

		doMasking(appPrefs.getSelectedDirectory());

	}

	/**
	 * Rebuilds the brush mask from the recorded stroke points with the brush style chosen by
	 * brushIndex, then redraws through doMasking. It shows the progress dialog itself, which the
	 * async task later dismisses.
	 */
	public static void drawNewBrush(int brushIndex) {
		showProgress();
		Canvas tempCanvas = new Canvas();
		// The canvas is brushedWidth wide and brushedHeight tall. Every point in
		// ShimmerFiles.brushes is drawn into it.
		Bitmap tempBitmap = Bitmap.createBitmap(ShimmerFiles.brushedWidth,
				ShimmerFiles.brushedHeight, Bitmap.Config.ARGB_8888);
		tempCanvas.setBitmap(tempBitmap);

		Bitmap brushBitmap = null;
		Paint paint = new Paint();
		// Every case blurs the same brush4 image. The last stackBlur argument grows 1, 6, 12, 18,
		// 24 with the index while the stamp alpha falls 100, 80, 60, 40, 20.
		switch (brushIndex) {
		case 0: {
			brushBitmap = ShimmerFiles.stackBlur(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.brush4), 1f, 1);
			// Paint alpha is on the 0 to 255 scale, so 100 is about 39% opacity per stamp and 20
			// about 8%; overlapping stamps build up denser.
			paint.setAlpha(100);
		}
			break;
		case 1: {
			brushBitmap = ShimmerFiles.stackBlur(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.brush4), 1f, 6);
			paint.setAlpha(80);
		}
			break;
		case 2: {
			brushBitmap = ShimmerFiles.stackBlur(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.brush4), 1f, 12);
			paint.setAlpha(60);
		}
			break;
		case 3: {
			brushBitmap = ShimmerFiles.stackBlur(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.brush4), 1f, 18);
			paint.setAlpha(40);
		}
			break;
		case 4: {
			brushBitmap = ShimmerFiles.stackBlur(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.brush4), 1f, 24);
			paint.setAlpha(20);
		}
			break;
		// Any index outside 0 to 4 falls back to the same style as case 0.
		default: {
			brushBitmap = ShimmerFiles.stackBlur(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.brush4), 1f, 1);
			paint.setAlpha(100);
		}

		}

		// stamp the blurred brush at every recorded point
		for (SingleBrushDrawingView.Point point : ShimmerFiles.brushes) {
			// drawBitmap takes the left and top edges, so each stamp's top-left corner sits on the
			// point, not its centre.
			tempCanvas.drawBitmap(brushBitmap, point.x, point.y, paint);

		}
		// The new mask becomes both the live preview and the unfaded base, so later opacity
		// changes start from it.
		ShimmerFiles.previewBitmap = tempBitmap;
		brushedMask = tempBitmap;
		doMasking(appPrefs.getSelectedDirectory());
	}

	public static void ManageBackPress() {
		// After back, the button shows ic_next again, since at panelState 0 it saves.
		imgButtonImage.setImageResource(R.drawable.ic_next);

		// panelState holds the open panel. 0 is the main menu, 1 the brush list, 2 the opacity panel
		// and 3 the download panel. Back from a panel slides it out and returns to 0. Back at 0
		// asks before finishing.
		switch (panelState) {
		case 0: {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder.setTitle("Are you sure?");
			alertDialogBuilder
			.setMessage("You want to Reset All Changes ...!");

			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Confirming finishes the host activity and also empties the recorded stroke
					// points.
					ShimmerMainActivity.activity.finish();
					SingleBrushDrawingView.strokePoints.clear();

				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			};

			alertDialogBuilder.setPositiveButton("Yes", yesListener).setNegativeButton("No", noListener);

			alertDialogBuilder.show();
		}
		break;
		case 1: {
			flyOut(recycler_view, LL_MainMenu);
			panelState = 0;
			break;
		}
		case 2: {
			flyOut(fragment_Brush, LL_MainMenu);
			panelState = 0;
			break;
		}

		case 3: {
			SingleflyOut(DownloadFragment);
			panelState = 0;
			break;
		}

		default: {
			break;
		}
		}
	}

	/**
	 * Slides a view in without touching its visibility; flyOut sets incoming to VISIBLE itself.
	 */
	private static void flyIn(final View view) {

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.holder_bottom_fast);
		view.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// stop listening events:
				ShimmerResultFragment2.animation.setAnimationListener(null);
				view.clearAnimation();
			}
		});
	}

	/**
	 * Swaps two bottom panels: outgoing slides out and is hidden when its animation ends, and only
	 * then does incoming slide in.
	 */
	public static void flyOut(final View outgoing, final View incoming) {

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.holder_bottom_back_fast);
		outgoing.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// stop listening events:
				ShimmerResultFragment2.animation.setAnimationListener(null);
				outgoing.clearAnimation();
				outgoing.setVisibility(View.GONE);

				// Panels swap one after the other. outgoing is hidden only when its exit animation
				// ends, and then incoming slides in.
				flyIn(incoming);
				incoming.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Unlike flyIn, this marks the view VISIBLE once its entry animation ends.
	 */
	private static void SingleflyIn(final View view) {

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.holder_bottom_fast);
		view.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// stop listening events:
				ShimmerResultFragment2.animation.setAnimationListener(null);
				view.clearAnimation();
				view.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Slides a single panel out and hides it with GONE once the animation ends, leaving the menu
	 * beneath unchanged.
	 */
	public static void SingleflyOut(final View view) {

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.holder_bottom_back_fast);
		view.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// stop listening events:
				ShimmerResultFragment2.animation.setAnimationListener(null);
				view.clearAnimation();
				view.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The result layout is inflated without attaching, as a Fragment's onCreateView requires;
		// the fragment manager attaches it.
		final View view = inflater.inflate(R.layout.shimmer_fragment_result2,
				container, false);
		Log.w("msg", "ShimmerResultFragment2");
		rootView = view;
		FindControls(view);
		// The frames panel slides in as soon as the view is built, using the views and context
		// that FindControls just bound.
		SingleflyIn(DownloadFragment);
		// Requests the first interstitial so it may be ready by the first save.
		loadInit();
		return view;
	}

	/**
	 * Each call creates and shows a new dialog and stores it in progress. The user can cancel it
	 * by back or by touching outside it.
	 */
	public static void showProgress() {
		progress = new ProgressDialog(mContext);
		progress.setMessage("Please Wait ...");
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(true);
		progress.show();
	}

	/**
	 * Only the dialog most recently stored in progress is closed, one second after the call and
	 * only if it is still showing.
	 */
	public static void dismissProgress() {
		try {

			if (progress.isShowing()) {
				new Handler().postDelayed(new DismissProgressRunnable(), 1000);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted by dismissProgress; any error from dismissing is ignored.
	 */
	static class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			try {
				progress.dismiss();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Writes finalBitmap into a folder named after app_name at the root of external storage. For
	 * example, with n drawn as 42 and Image-42.jpg and Image-43.jpg already present, the file
	 * becomes Image-44.jpg.
	 */
	public void SaveImage(Bitmap finalBitmap) {
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File myDir = new File(root + "/"
				+ getResources().getString(R.string.app_name));
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		// The name is Image-n.jpg with n drawn from 0 to 9999. While that name is taken n goes up
		// by one, so no earlier photo is written over.
		n = generator.nextInt(n);
		File file = new File(myDir, "Image-" + n + ".jpg");
		while (file.exists())
			file = new File(myDir, "Image-" + ++n + ".jpg");
		// The stream is closed on the error path too.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90, on the 0 to 100 scale.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			// SavedActivity opens only after a successful write; on any failure the toast is shown
			// instead.
			startActivity(new Intent(getActivity(), SavedActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "Faild to Save !", Toast.LENGTH_LONG)
			.show();
		}

		// Runs after either outcome so the media store indexes the new file's path.
		MediaScannerConnection.scanFile(getActivity(),
				new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.i("ExternalStorage", "Scanned " + path + ":");
				Log.i("ExternalStorage", "-> uri=" + uri);
			}
		});
	}

	/**
	 * Builds a new interstitial with the ad unit id from R.string.full and starts loading it;
	 * onClick calls this again after an ad is closed.
	 */
	public void loadInit() {

		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getString(R.string.full));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * doInBackground returns at once, so all the work runs on the UI thread. onPreExecute shows
	 * the stacked views as the base image, and onPostExecute builds and applies the blend filters.
	 */
	public static class finalGPUAssignAsyncTask
	extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			GPUImageViewBlend.setVisibility(View.VISIBLE);
			GPUImageViewBlend.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

			RelativeLayout.LayoutParams blendParams = new RelativeLayout.LayoutParams(
					ShimmerFiles.overlayBitmap.getWidth(),
					ShimmerFiles.overlayBitmap.getHeight());
			blendParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			blendParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			blendParams.addRule(RelativeLayout.CENTER_VERTICAL);
			GPUImageViewBlend.setLayoutParams(blendParams);

			// The base image is the drawing cache of FL_ImageFinal, sized in FindControls to the
			// overlay's width and height.
			GPUImageViewBlend.setImage(FL_ImageFinal.getDrawingCache());
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The overlay layer is copied from RL_DefaultOverlay's drawing cache while that view
			// is still shown; the copy becomes the first blend layer.
			Bitmap overlaySnapshot = Bitmap.createBitmap(RL_DefaultOverlay.getDrawingCache());

			// Hidden but still laid out, so that a frame shown later (frame.jpg) reaches the next
			// blend's drawing cache.
			FL_ImageFinal.setVisibility(View.INVISIBLE);
			// The overlay's pixels now live in overlaySnapshot, so the view is taken out of layout
			// entirely.
			RL_DefaultOverlay.setVisibility(View.GONE);

			// Filters apply in the order added: the overlay snapshot is laid over the base, then
			// the optional tone curve, then bmpBlend on top.
			GPUImageFilterGroup filter = new GPUImageFilterGroup();

			// The tone curve step is used only when the theme folder has a defcurve.acv file;
			// otherwise the group has just the two blend layers.
			if (ShimmerFiles.fileExists(appPrefs.getSelectedDirectory(), "defcurve.acv")) {
				try {
					FileInputStream stream = null;
					try {
						stream = new FileInputStream(new File(path + ShimmerFiles.appDataDir
								+ ShimmerFiles.shimmerDir + appPrefs.getSelectedDirectory()
								+ "/defcurve.acv"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
					toneCurveFilter.setFromCurveFileInputStream(stream);

					GPUImageNormalBlendFilter blendFilter = new GPUImageNormalBlendFilter();
					blendFilter.setBitmap(ShimmerMainActivity.bmpBlend);

					GPUImageNormalBlendFilter overlayFilter = new GPUImageNormalBlendFilter();
					overlayFilter.setBitmap(overlaySnapshot);

					filter.addFilter(overlayFilter);
					filter.addFilter(toneCurveFilter);
					filter.addFilter(blendFilter);

					// Only in this branch is the outer mask layout also cut to the overlay's
					// shape.
					finalMaskLayout.setMask(new BitmapDrawable(
							mContext.getResources(), ShimmerFiles.overlayBitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				GPUImageNormalBlendFilter blendFilter = new GPUImageNormalBlendFilter();
				blendFilter.setBitmap(ShimmerMainActivity.bmpBlend);

				GPUImageNormalBlendFilter overlayFilter = new GPUImageNormalBlendFilter();
				overlayFilter.setBitmap(overlaySnapshot);

				filter.addFilter(overlayFilter);
				filter.addFilter(blendFilter);

			}
			// Applying the group re-renders the view, after which the dialog opened before masking
			// is closed.
			GPUImageViewBlend.setFilter(filter);
			dismissProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgButtonImage: {
			try {
				// At panelState 0 the button saves the rendered blend. In a panel it behaves like
				// back.
				if (panelState == 0) {
					// The GPU view's rendered image, with all filters applied, is what gets saved,
					// stored in previewBitmap first.
					ShimmerFiles.previewBitmap = GPUImageViewBlend.capture();
					// When mInterstitialAd.isLoaded() returns true, saving waits until the ad is closed.
					// Saving then happens only if the fragment still has an activity, and loadInit
					// requests the next ad.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								super.onAdClosed();
								loadInit();
								if (getActivity() != null) {
									SaveImage(ShimmerFiles.previewBitmap );
								}

							}
						});
						mInterstitialAd.show();

					} else {
						SaveImage(ShimmerFiles.previewBitmap );
					}
					getFragmentManager();
				} else {
					ManageBackPress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		case R.id.LL_Brush: {
			try {

				// Inside a panel the top button shows ic_true, and pressing it then acts as back
				// through ManageBackPress.
				imgButtonImage.setImageResource(R.drawable.ic_true);
				flyOut(LL_MainMenu, recycler_view);
				panelState = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;

		case R.id.LL_frames: {
			try {
				imgButtonImage.setImageResource(R.drawable.ic_true);
				// The frames panel slides in over the current menu without hiding LL_MainMenu;
				// back slides it out again with SingleflyOut.
				SingleflyIn(DownloadFragment);

				panelState = 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;

		case R.id.LL_BrushOpacity: {
			try {
				imgButtonImage.setImageResource(R.drawable.ic_true);

				flyOut(LL_MainMenu, fragment_Brush);

				panelState = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;

		// Replaces this fragment in MainContainer with the crop fragment, passing EditFlag as the
		// string "true".
		case R.id.imgReset: {

			try {
				FragmentManager fragmentManager = getFragmentManager();
				ShimmerCropResultFragment2 cropPhotoFragment = new ShimmerCropResultFragment2();
				Bundle bundle = new Bundle();
				bundle.putString("EditFlag", "true");
				cropPhotoFragment.setArguments(bundle);
				fragmentManager.beginTransaction().replace(R.id.MainContainer, cropPhotoFragment)
				.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;

		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			// The int is turned into a String first, since setText(int) would treat the number as
			// a resource id.
			txtProgressValue.setText("" + progress);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The mask is rebuilt only when the user lets go, not on every step of the drag; the
		// dialog shown here is closed when the async blend ends.
		showProgress();
		drawNewBrushWithOpacity(seekBar.getProgress());
	}
}
