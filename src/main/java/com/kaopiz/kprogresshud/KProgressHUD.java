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

    private a_2 a;
    private float b;

    private int g;

    private int c;
    private int f_3;
    private float d;
    private boolean h_3;
    private int i;
    private boolean k;

    private Context e;
    private Handler j;

    public KProgressHUD(Context context) {
        e = context;
        a = new a_2(context);

        b = 0;
        c = context.getResources().getColor(R.color.kprogresshud_default_color);
        f_3 = 1;
        g = 100;
        d = 10;
        h_3 = true;
        i = 0;
        k = false;

        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            k = false;
            if (i == 0) {
                a.show();
            } else {
                j = new Handler();
                j.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (a != null && !k) {
                                    a.show();
                                }
                            }
                        },
                        i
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
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.b = dimAmount;
        }
        return this;
    }

    public KProgressHUD setAnimationSpeed(int value) {
        this.f_3 = value;
        return this;
    }

    public KProgressHUD setStyle(Style style) {
        View indicator = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                indicator = new SpinView(e);
                break;

            case PIE_DETERMINATE:
                indicator = new PieView(e);
                break;

            case ANNULAR_DETERMINATE:
                indicator = new AnnularView(e);
                break;

            case BAR_DETERMINATE:
                indicator = new BarView(e);
                break;
        }

        a.a(indicator);

        return this;
    }

    /**
     * Progress of a determinate style, out of 100.
     */
    public void setProgress(int progress) {
        if (a.b != null) {
            a.b.setProgress(progress);
        }
    }

    public boolean isShowing() {
        return a != null && a.isShowing();
    }

    public void dismiss() {
        k = true;
        if (a != null && a.isShowing()) {
            a.dismiss();
        }

        if (j != null) {
            j.removeCallbacksAndMessages(null);
            j = null;
        }
    }

    private class a_2 extends Dialog {
        private View d;
        private Indeterminate c;
        private Determinate b;

        private FrameLayout i;
        private TextView e;
        private TextView f_3;
        private BackgroundLayout j;

        private int k;
        private int l;
        private String g;
        private String h_3;
        private int m = Color.WHITE;
        private int n = Color.WHITE;

        public a_2(Context context) {
            super(context);
        }

        private void a() {
            j = (BackgroundLayout) findViewById(R.id.background);
            j.setBaseColor(KProgressHUD.this.c);
            j.setCornerRadius(KProgressHUD.this.d);

            if (k != 0) {
                b();
            }

            i = (FrameLayout) findViewById(R.id.container);
            b(d);

            if (b != null) {
                b.setMax(KProgressHUD.this.g);
            }

            if (c != null) {
                c.setAnimationSpeed(KProgressHUD.this.f_3);
            }

            e = (TextView) findViewById(R.id.label);
            a(g, m);

            f_3 = (TextView) findViewById(R.id.details_label);
            b(h_3, n);
        }

        private void b() {
            ViewGroup.LayoutParams layoutParams = j.getLayoutParams();
            layoutParams.width = Helper.dpToPixel(k, getContext());
            layoutParams.height = Helper.dpToPixel(l, getContext());
            j.setLayoutParams(layoutParams);
        }

        private void b(View custom) {
            if (custom != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                i.addView(custom, params);
            }
        }

        /**
         * Sets custom view to be displayed.
         *
         * @param customView Custom view to be displayed.
         */
        public void a(View customView) {
            if (customView != null) {
                if (customView instanceof Determinate) {
                    b = (Determinate) customView;
                }
                if (customView instanceof Indeterminate) {
                    c = (Indeterminate) customView;
                }
                this.d = customView;

                if (isShowing()) {
                    i.removeAllViews();
                    b(customView);
                }
            }
        }

        public void a(String label, int color) {
            this.g = label;
            this.m = color;

            if (e != null) {
                if (label != null) {
                    e.setText(label);
                    e.setTextColor(color);
                    e.setVisibility(View.VISIBLE);
                } else {
                    e.setVisibility(View.GONE);
                }
            }
        }

        public void b(String details, int color) {
            this.h_3 = details;
            this.n = color;

            if (f_3 != null) {
                if (details != null) {
                    f_3.setText(details);
                    f_3.setTextColor(color);
                    f_3.setVisibility(View.VISIBLE);
                } else {
                    f_3.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.kprogresshud_hud);


            // Enable dimming.
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = KProgressHUD.this.b;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);

            setCanceledOnTouchOutside(false);
            a();
        }
    }
}
