/*
 * Feeds frame overlay images from the app's "Frames" asset folder into an ImageSwitcher. The
 * constructor lists the folder once and builds two parallel lists, one of asset URIs and one of
 * raw file names, that share the same indices. It then registers itself as the switcher's view
 * factory and sets fade animations. setFrameImage records the index and starts a Glide load, and
 * the listener passes the loaded drawable to the switcher so the change fades in.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.aldatix.apps.photoLab.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter implements ViewSwitcher.ViewFactory {

    private Context mContext;
    private List<String> mFramePathList;
    private List<String> mFrameNameList;
    /**
     * Starts at 0 even though no image is shown until setFrameImage is called.
     */
    private int mSelectedFrameIndex = 0;
    private ImageSwitcher mSwitcherView;

    public FrameAdapter(Context context, ImageSwitcher view) {
        mContext = context;
        // Must be created before loadFrames runs, because loadFrames adds to it.
        mFrameNameList = new ArrayList<String>();
        mFramePathList = loadFrames(mContext.getAssets());
        mSwitcherView = view;

        // setFactory asks makeView for the switcher's child views, so it must be called before any
        // image is set.
        mSwitcherView.setFactory(this);

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        mSwitcherView.setOutAnimation(fadeOutAnimation);
        mSwitcherView.setInAnimation(fadeInAnimation);
    }

    private List<String> loadFrames(AssetManager assets) {
        List<String> framePathList = new ArrayList<String>();
        try {
            // list returns bare file names; if it throws, both lists keep whatever entries were
            // added so far, which still line up index for index.
            String[] frames = assets.list("Frames");
            for (String name : frames) {
                framePathList.add(String.format("file:///android_asset/Frames/%s", name));
                mFrameNameList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return framePathList;
    }

    private String prefixCutFrameName(String name) {
        // Drops the numeric prefix and the extension for display, so "03_Gold.png" becomes "Gold".
        return name.replaceAll("^\\d+_", "").replaceAll(".png$", "");
    }

    public int getFrameCount() {
        return mFramePathList.size();
    }

    public String getFrameName(int position) {
        return prefixCutFrameName(mFrameNameList.get(position));
    }

    public int getSelectedFrameIndex() {
        return mSelectedFrameIndex;
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(mContext);
        // Each child fills the switcher; FrameLayout params are used because ImageSwitcher is a
        // FrameLayout.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * position must be within 0 to getFrameCount() - 1, or the list lookup throws.
     */
    public void setFrameImage(int position) {
        mSelectedFrameIndex = position;

        Glide.with(mContext)
                .load(Uri.parse(mFramePathList.get(position)))
                .listener(new FrameLoadListener())
                .into((ImageView) mSwitcherView.getCurrentView());
    }

    class FrameLoadListener implements RequestListener<Uri, GlideDrawable> {

        @Override
        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Returning false lets Glide handle a failed load in its usual way on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning true keeps Glide from setting the image on the target; setImageDrawable
            // places it on the switcher's next view and runs the fade animations.
            mSwitcherView.setImageDrawable(resource);
            return true;
        }
    }
}
