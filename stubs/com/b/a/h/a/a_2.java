package com.b.a.h.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Stand-in (image request library): cross-fades from what the view shows (the placeholder) to the
 * result; a view that shows nothing gets the result at once.
 */
public class a_2 {
    private static final int DURATION = 300;

    public void a(ImageView view, Drawable next) {
        Drawable previous = view.getDrawable();
        if (previous == null) {
            view.setImageDrawable(next);
            return;
        }
        TransitionDrawable fade = new TransitionDrawable(new Drawable[]{previous, next});
        fade.setCrossFadeEnabled(true);
        view.setImageDrawable(fade);
        fade.startTransition(DURATION);
    }
}
