package com.aldatix.apps.photoLab;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): Robolectric's own ViewAnimator shadow keeps the shown
 * child apart from the field that ViewSwitcher.getNextView reads, so an ImageSwitcher puts each
 * new image into the same child and then shows the other one. This shadow implements nothing, so
 * ViewAnimator runs its own code, as on Android.
 */
@Implements(ViewAnimator.class)
public class AndroidViewAnimatorShadow extends ShadowViewGroup {
}
