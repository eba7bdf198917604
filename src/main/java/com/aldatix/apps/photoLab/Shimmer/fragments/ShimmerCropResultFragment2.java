/*
 * Lets the user brush over an overlay image to mark the areas that stay in focus, then hands the
 * result to the next screen. Stroke data lives in the static lists
 * SingleBrushDrawingView.strokePoints and strokeEnds, and results go into static fields of
 * ShimmerFiles, so state outlives this fragment. onCreateView resets the stroke lists unless the
 * EditFlag argument is "true". It shows the tutorial dialog on first run, then calls FindControls
 * to wire the views. The undo button removes the last stroke, and Done snapshots the drawing view
 * and replaces MainContainer with ShimmerResultFragment2.
 */
package com.aldatix.apps.photoLab.Shimmer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatix.apps.photoLab.DrawingView.SingleBrushDrawingView;
import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.imaging.AppMasterStore;
import com.aldatix.apps.photoLab.imaging.ShimmerFiles;

import java.util.ArrayList;

public class ShimmerCropResultFragment2 extends Fragment implements View.OnClickListener {
    LinearLayout LL_Done;
    ImageView imgCropedImage, imgUndo, imgDemo;


    /**
     * Sized in FindControls to the overlay bitmap's pixel size, so its drawing cache matches the
     * image dimensions.
     */
    SingleBrushDrawingView drawingView;
    private Context mContext;
    int DisplayWidth;
    AppMasterStore appPrefs;



    private Animation animation;
    ImageView ThemePreviewImage;
    /**
     * Tutorial step from 1 to 3. It is a field, so the step survives between clicks and is reset
     * to 1 only when the dialog finishes.
     */
    int dialogCounter = 1;

    RelativeLayout template_container;


    /**
     * Also sets mContext, which flyInFromRight and flyOutToRight need, so those animations depend
     * on this having run. Any exception is only printed, leaving later fields null.
     */
    private void FindControls(View v) {
        try {
            this.LL_Done = v.findViewById(R.id.LL_Done);
            this.LL_Done.setVisibility(View.VISIBLE);
            this.LL_Done.setOnClickListener(this);

            imgCropedImage = v.findViewById(R.id.imgCropedImage);

            imgUndo = v.findViewById(R.id.imgReset);
            imgDemo = v.findViewById(R.id.imgDemo);
            imgUndo.setVisibility(View.VISIBLE);
            imgUndo.setImageResource(R.drawable.undo);
            imgUndo.setColorFilter(Color.WHITE);

            imgUndo.setOnClickListener(this);
            imgDemo.setOnClickListener(this);
            mContext = this.getActivity();
            DisplayWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();


            // Falls back to a bundled drawable and stores it as both overlay and thumbnail, so
            // later steps always find a bitmap.
            if (ShimmerFiles.overlayBitmap == null) {
                ShimmerFiles.thumbBitmap = ShimmerFiles.overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.imgoriginal);
            }
            imgCropedImage.setImageBitmap(ShimmerFiles.overlayBitmap);
            drawingView = v.findViewById(R.id.drawingView);
            Log.w("msg", "msg " + ShimmerFiles.overlayBitmap.getWidth());
            Log.w("msg", "msg " + ShimmerFiles.overlayBitmap.getHeight());
            // set width-height of the transparent view same as overlay bitmap
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ShimmerFiles.overlayBitmap.getWidth(),
                    ShimmerFiles.overlayBitmap.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            drawingView.setLayoutParams(params);
            // The cache must be enabled here, because the Done click reads getDrawingCache() from
            // this view.
            drawingView.setDrawingCacheEnabled(true);
            drawingView.buildDrawingCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void animateThemePreviewImage(int step) {
        flyOutToRight(ThemePreviewImage, step);
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through step 3 of the button. Each click
     * advances dialogCounter and animates the preview image.
     */
    public void dialog() {


        final Dialog tutorialDialog = new Dialog(getActivity());
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setContentView(R.layout.information_dialog);
        CardView card_view = tutorialDialog.findViewById(R.id.card_view);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        cardParams.setMargins(30, 50, 30, 50);

        FrameLayout getStartedButton = tutorialDialog.findViewById(R.id.GetStarted);


        final TextView txtDescription = tutorialDialog.findViewById(R.id.txtThemeName);
        final TextView txtStepButton = tutorialDialog.findViewById(R.id.txtStepButton);
        ThemePreviewImage = tutorialDialog.findViewById(R.id.ThemePreviewImage);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 goes to 2 with the brushing text, 2 goes to 3 and relabels the button
                // "Finish", and 3 dismisses the dialog and resets to 1.
                switch (dialogCounter) {
                    case 1:
                        dialogCounter = 2;
                        animateThemePreviewImage(1);

                        txtDescription.setText("Brush the Area that Remains in Focus. Draw Brush on those places which you want to Expose and Display. Rest of area will be Blast with Shimmer Color Spots.");
                        break;
                    case 2:
                        dialogCounter = 3;
                        animateThemePreviewImage(2);
                        txtDescription.setTextSize(20);
                        txtStepButton.setText("Finish");
                        txtDescription.setText("GET THE RESULT");
                        break;

                    case 3:
                        tutorialDialog.dismiss();
                        dialogCounter = 1;

                        break;
                }

            }
        });
        tutorialDialog.setCancelable(false);

        tutorialDialog.show();
    }


    /**
     * Slides the view back in. On end it clears the listener and the animation so the view rests
     * in its normal position.
     */
    public void flyInFromRight(final View view) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.tutorial_dialog_right_to_left);

        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the listener through the field, which still holds the animation started
                // here.
                ShimmerCropResultFragment2.this.animation.setAnimationListener(null);
                view.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Slides the view out. Only after that finishes does it swap in the image for the given step
     * and start the fly-in, so the swap is hidden off screen.
     */
    public void flyOutToRight(final View view, final int step) {

        animation = AnimationUtils.loadAnimation(mContext, R.anim.tutorial_dialog_left_to_right);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ShimmerCropResultFragment2.this.animation.setAnimationListener(null);
                view.clearAnimation();

                // Only steps 1 and 2 change the image; any other value flies back in unchanged.
                if (step == 1) {
                    ThemePreviewImage.setImageResource(R.drawable.imgstep1);
                } else if (step == 2) {
                    ThemePreviewImage.setImageResource(R.drawable.img_privacy_dialog);
                }

                flyInFromRight(view);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgDemo:
                dialog();
                break;


            case R.id.LL_Done:
                // Done proceeds only when at least one point is brushed; otherwise the user is
                // told to draw first.
                if (SingleBrushDrawingView.strokePoints.size() > 0) {

                    // Assigns the same list object, not a copy, so later changes to strokePoints
                    // also show through ShimmerFiles.brushes.
                    ShimmerFiles.brushes = SingleBrushDrawingView.strokePoints;

                Bitmap image = drawingView.getDrawingCache();
                // Copies the cache into a mutable bitmap, so the preview does not depend on the
                // view's own drawing cache.
                ShimmerFiles.previewBitmap = Bitmap.createBitmap(image.copy(image.getConfig(), true));

                // brushedHeight takes the preview height and brushedWidth the width.
                ShimmerFiles.brushedHeight = ShimmerFiles.previewBitmap.getHeight();
                ShimmerFiles.brushedWidth = ShimmerFiles.previewBitmap.getWidth();

                    getFragmentManager().beginTransaction().replace(R.id.MainContainer, new ShimmerResultFragment2()).commit();
                } else {
                    Toast.makeText(getActivity(), "Draw Brush On Object!", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.imgReset:
                try {
                    // Does nothing once strokeEnds is empty. After the last stroke is undone, the
                    // list holds no entries until onCreateView adds 0 again.
                    if (!SingleBrushDrawingView.strokePoints.isEmpty() && !SingleBrushDrawingView.strokeEnds.isEmpty()) {
                        // remove the points of the last stroke
                        if (SingleBrushDrawingView.strokeEnds.size() > 1) {
                            // Treats the second-to-last entry as the first index of the last
                            // stroke. Example: strokeEnds [0, 5, 12] with 12 points removes
                            // indices 11 down to 5, leaving 5 points.
                            for (int i = SingleBrushDrawingView.strokePoints.size() - 1; i >= SingleBrushDrawingView.strokeEnds.get(SingleBrushDrawingView.strokeEnds.size() - 2); i--) {

                                SingleBrushDrawingView.strokePoints.remove(i);
                            }
                        } else {
                            // With a single entry, every point belongs to one stroke, so all are
                            // cleared.
                            SingleBrushDrawingView.strokePoints.clear();
                        }
                        // Drops the end marker of the removed stroke, so [0, 5, 12] becomes [0, 5]
                        // and the next undo removes points from index 0.
                        SingleBrushDrawingView.strokeEnds.remove(SingleBrushDrawingView.strokeEnds.size() - 1);

                        // Repaints the view from the trimmed point list.
                        drawingView.redraw();
                    }
                } catch (Exception e) {
                }
                break;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If there are no arguments or no EditFlag, the exception is swallowed and the stroke
            // lists keep their old contents.
            if (!getArguments().getString("EditFlag").equals("true")) {
                SingleBrushDrawingView.strokePoints.clear();
                ShimmerFiles.brushes.clear();
                SingleBrushDrawingView.strokeEnds.clear();
                SingleBrushDrawingView.strokeEnds = new ArrayList<Integer>();
                // Seeds the list with 0 as the start index of the first stroke, which the undo
                // logic needs.
                SingleBrushDrawingView.strokeEnds.add(0);
            }
        } catch (Exception e) {
        }
        View v = inflater.inflate(R.layout.shimmer_fragment_crop_result2, container, false);
        appPrefs = new AppMasterStore(getActivity());
        // Shows the tutorial once, when the stored flag is "false", empty or a single space. It is
        // then set to "true".
        if (appPrefs.getTutorialShown().equals("false") || appPrefs.getTutorialShown().equals("") || appPrefs.getTutorialShown().equals(" ")) {
            dialog();
            appPrefs.setTutorialShown("true");
        }

        // Runs after the tutorial is shown, so mContext is only set here; the animations use it
        // only later, on button clicks.
        FindControls(v);
        template_container = v.findViewById(R.id.adViewContainer);


        return v;
    }
}
