package com.b.a.h.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.h.a.a_2;

/**
 * Stand-in (image request library): the view a request shows its result in.
 */
public class j<Z> {
    private final ImageView view;

    public j(ImageView view) {
        this.view = view;
    }

    /**
     * Shows the drawable, through the animation when there is one.
     */
    public void a(Drawable drawable, a_2 animation) {
        if (animation != null) {
            animation.a(view, drawable);
        } else {
            view.setImageDrawable(drawable);
        }
    }
}
