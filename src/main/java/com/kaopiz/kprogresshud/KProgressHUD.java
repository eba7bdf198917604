/*
 * Shows a modal progress box in a Dialog, with one of four indicator views in the box's frame. The
 * HUD object keeps the settings, and the inner dialog reads them when it first builds its window.
 * Setters return the HUD, so calls chain. setStyle hands its new view to the dialog, which also
 * keeps it as a Determinate or Indeterminate so that progress and animation speed reach it. show
 * opens the dialog either at once or after a grace delay on a Handler; dismiss closes it and
 * cancels any pending delayed show.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE,
        PIE_DETERMINATE,
        ANNULAR_DETERMINATE,
        BAR_DETERMINATE
    }

    /**
     * Built once in the constructor, and every setting below reaches the screen through it.
     */
    private ProgressDialog mProgressDialog;
    private float mDimAmount;

    private int mMaxProgress;

    private int mWindowColor;
    private int mAnimateSpeed;
    private float mCornerRadius;
    private boolean mIsAutoDismiss;
    private int mGraceTimeMs;
    /**
     * Set by dismiss so that a grace-delayed show firing afterwards does nothing; show clears it
     * again.
     */
    private boolean mFinished;

    private Context mContext;
    private Handler mGraceTimer;

    public KProgressHUD(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(context);

        // The defaults are no dim, speed 1, max 100, 10dp corners and no grace delay.
        mDimAmount = 0;
        mWindowColor = context.getResources().getColor(R.color.kprogresshud_default_color);
        mAnimateSpeed = 1;
        mMaxProgress = 100;
        mCornerRadius = 10;
        mIsAutoDismiss = true;
        mGraceTimeMs = 0;
        mFinished = false;

        // The spinner stays the indicator unless setStyle is called again.
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD show() {
        // Calling show on a HUD that is already showing does nothing.
        if (!isShowing()) {
            mFinished = false;
            if (mGraceTimeMs == 0) {
                mProgressDialog.show();
            } else {
                // A Handler made this way uses the calling thread's looper, so show needs a thread
                // that has one, such as the UI thread.
                mGraceTimer = new Handler();
                mGraceTimer.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Skips the show if dismiss ran during the delay.
                                if (mProgressDialog != null && !mFinished) {
                                    mProgressDialog.show();
                                }
                            }
                        },
                        mGraceTimeMs
                );
            }
        }
        return this;
    }

    /**
     * Specify the amount of dim on Activity.
     *
     * @param dimAmount May take value from 0 to 1. 0 means no dim, while 1 means completely dark.
     * @return This HUD.
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        // A value out of range, e.g. 1.5, keeps the previous amount. The amount is read in
        // onCreate, so it must be set before the first show.
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.mDimAmount = dimAmount;
        }
        return this;
    }

    public KProgressHUD setAnimationSpeed(int value) {
        // Handed to the spinner in initViews, so it counts only when set before the first show; 2
        // halves the time a turn takes.
        this.mAnimateSpeed = value;
        return this;
    }

    public KProgressHUD setStyle(Style style) {
        View indicator = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                indicator = new SpinView(mContext);
                break;

            case PIE_DETERMINATE:
                indicator = new PieView(mContext);
                break;

            case ANNULAR_DETERMINATE:
                indicator = new AnnularView(mContext);
                break;

            case BAR_DETERMINATE:
                indicator = new BarView(mContext);
                break;
        }

        // While the dialog is showing, the new view replaces the old one in the frame at once;
        // otherwise initViews adds it when the dialog is built.
        mProgressDialog.setView(indicator);

        return this;
    }

    /**
     * Progress of a determinate style, out of 100.
     */
    public void setProgress(int progress) {
        // Only a determinate style has this view; with the spinner the call is ignored.
        if (mProgressDialog.mDeterminateView != null) {
            mProgressDialog.mDeterminateView.setProgress(progress);
        }
    }

    public boolean isShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void dismiss() {
        // Marked first so that a pending grace callback sees it.
        mFinished = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mGraceTimer != null) {
            // Drops the pending delayed show; a null token removes every callback and message of
            // this Handler.
            mGraceTimer.removeCallbacksAndMessages(null);
            mGraceTimer = null;
        }
    }

    /**
     * A non-static inner class, so it can read the HUD's fields when it builds its views.
     */
    private class ProgressDialog extends Dialog {
        private View mView;
        private Indeterminate mIndeterminateView;
        private Determinate mDeterminateView;

        private FrameLayout mCustomViewContainer;
        private TextView mLabelText;
        private TextView mDetailsText;
        private BackgroundLayout mBackgroundLayout;

        private int mWidth;
        private int mHeight;
        private String mLabel;
        private String mDetailsLabel;
        private int mLabelColor = Color.WHITE;
        private int mDetailColor = Color.WHITE;

        public ProgressDialog(Context context) {
            super(context);
        }

        /**
         * Runs from onCreate after setContentView, so findViewById finds the layout's views; it
         * pushes the stored settings into them.
         */
        private void initViews() {
            mBackgroundLayout = findViewById(R.id.background);
            mBackgroundLayout.setBaseColor(KProgressHUD.this.mWindowColor);
            mBackgroundLayout.setCornerRadius(KProgressHUD.this.mCornerRadius);

            // Width 0 means no size was given and the layout's own size is kept; otherwise width
            // and height are taken as dp.
            if (mWidth != 0) {
                updateBackgroundSize();
            }

            mCustomViewContainer = findViewById(R.id.container);
            addViewToFrame(mView);

            if (mDeterminateView != null) {
                mDeterminateView.setMax(KProgressHUD.this.mMaxProgress);
            }

            if (mIndeterminateView != null) {
                mIndeterminateView.setAnimationSpeed(KProgressHUD.this.mAnimateSpeed);
            }

            mLabelText = findViewById(R.id.label);
            // Applies label text stored before the views existed; a null label hides the text
            // view.
            setLabel(mLabel, mLabelColor);

            mDetailsText = findViewById(R.id.details_label);
            setDetailsLabel(mDetailsLabel, mDetailColor);
        }

        private void updateBackgroundSize() {
            ViewGroup.LayoutParams layoutParams = mBackgroundLayout.getLayoutParams();
            layoutParams.width = Helper.dpToPixel(mWidth, getContext());
            layoutParams.height = Helper.dpToPixel(mHeight, getContext());
            mBackgroundLayout.setLayoutParams(layoutParams);
        }

        private void addViewToFrame(View custom) {
            if (custom != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mCustomViewContainer.addView(custom, params);
            }
        }

        /**
         * Sets custom view to be displayed.
         *
         * @param customView Custom view to be displayed.
         */
        public void setView(View customView) {
            if (customView != null) {
                if (customView instanceof Determinate) {
                    mDeterminateView = (Determinate) customView;
                }
                if (customView instanceof Indeterminate) {
                    mIndeterminateView = (Indeterminate) customView;
                }
                this.mView = customView;

                // Before the first show the container is still null, so the view is only stored
                // for initViews to add.
                if (isShowing()) {
                    mCustomViewContainer.removeAllViews();
                    addViewToFrame(customView);
                }
            }
        }

        public void setLabel(String label, int color) {
            this.mLabel = label;
            this.mLabelColor = color;

            // Before onCreate the text view is null, so only the values are kept, for initViews to
            // apply.
            if (mLabelText != null) {
                if (label != null) {
                    mLabelText.setText(label);
                    mLabelText.setTextColor(color);
                    mLabelText.setVisibility(View.VISIBLE);
                } else {
                    mLabelText.setVisibility(View.GONE);
                }
            }
        }

        public void setDetailsLabel(String details, int color) {
            this.mDetailsLabel = details;
            this.mDetailColor = color;

            if (mDetailsText != null) {
                if (details != null) {
                    mDetailsText.setText(details);
                    mDetailsText.setTextColor(color);
                    mDetailsText.setVisibility(View.VISIBLE);
                } else {
                    mDetailsText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.kprogresshud_hud);


            // Enable dimming.
            Window window = getWindow();
            // The transparent window background leaves only the rounded box visible, and
            // FLAG_DIM_BEHIND with dimAmount shades the screen behind it; an amount of 0 leaves
            // the screen undimmed.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = KProgressHUD.this.mDimAmount;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            // Touches outside the box don't close the dialog.
            setCanceledOnTouchOutside(false);
            initViews();
        }
    }
}
