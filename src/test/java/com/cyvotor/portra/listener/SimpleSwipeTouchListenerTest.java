/*
 * Feeds a SimpleSwipeTouchListener synthetic down, move and up events for six gestures and records
 * which overridden callback each gesture triggers, in order. The expectations match a listener
 * that picks the swipe direction from whichever axis moved farther and reports a tap for a press
 * that does not move.
 */
package com.cyvotor.portra.listener;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleSwipeTouchListenerTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void flingsAlongTheLongerAxisAreSwipesAndATapIsATap() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SimpleSwipeTouchListener listener = new SimpleSwipeTouchListener(activity) {
            @Override
            public void onSwipeTop() {
                calls.add("top");
            }

            @Override
            public void onSwipeBottom() {
                calls.add("bottom");
            }

            @Override
            public void onSwipeLeft() {
                calls.add("left");
            }

            @Override
            public void onSwipeRight() {
                calls.add("right");
            }

            @Override
            public void onSingleTapUpEvent() {
                calls.add("tap");
            }
        };
        View view = new View(activity);
        // Moves 300 right and 60 down in 20 ms; the horizontal distance is longer, so this is
        // expected to be a right swipe.
        gesture(listener, view, 100, 500, 400, 560);
        // Moves 300 left and 60 up, so this is expected to be a left swipe.
        gesture(listener, view, 400, 500, 100, 440);
        // Moves 60 right and 500 down; the vertical distance dominates, so this is expected to be
        // a swipe down.
        gesture(listener, view, 300, 100, 360, 600);
        // Moves 60 left and 500 up, so this is expected to be a swipe up.
        gesture(listener, view, 300, 600, 240, 100);
        // Shorter than a swipe, longer than a tap.
        gesture(listener, view, 300, 300, 360, 300);
        gesture(listener, view, 300, 300, 300, 300);
        // Only five entries are expected: the 60-pixel drag calls no callback at all.
        assertEquals("[right, left, bottom, top, tap]", calls.toString());
    }

    /**
     * Event time is shared by all gestures and advances a second per gesture, keeping each gesture
     * well apart from the last.
     */
    private long time = 1000;

    private void gesture(View.OnTouchListener listener, View view, float x1, float y1, float x2, float y2) {
        long down = time;
        listener.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // A move halfway between the two points puts motion between the down and the up.
        listener.onTouch(view, MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        time += 1000;
    }
}
