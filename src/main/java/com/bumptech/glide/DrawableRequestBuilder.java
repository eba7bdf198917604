/*
 * Narrows GenericRequestBuilder to requests whose data is an ImageVideoWrapper, decoded to a
 * GifBitmapWrapper and delivered as a GlideDrawable. Setters call the superclass version for the
 * state change and return this with the narrower type. centerCrop and fitCenter instead go through
 * transform with a drawable transformation taken from the Glide instance. The superclass's
 * applyFitCenter and applyCenterCrop hooks are routed to those two methods, and the constructor
 * sets a cross-fade animation as the starting animation.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.provider.LoadProvider;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.target.Target;

/**
 * Each override forwards to GenericRequestBuilder and returns this DrawableRequestBuilder, so calls
 * keep chaining.
 */
public class DrawableRequestBuilder<ModelType> extends GenericRequestBuilder<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> {
    DrawableRequestBuilder(Context context, Class<ModelType> modelClass,
            LoadProvider<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> loadProvider, Glide glide,
            RequestTracker requestTracker, Lifecycle lifecycle) {
        // GlideDrawable.class is passed as the transcode class, matching the last type argument.
        super(context, modelClass, loadProvider, GlideDrawable.class, glide, requestTracker, lifecycle);
        // Called from the constructor, so every instance starts with a DrawableCrossFadeFactory set
        // through super.animate.
        crossFade();
    }

    public DrawableRequestBuilder<ModelType> centerCrop() {
        // The one-element array goes through this class's varargs transform, so the call returns
        // this type and not the superclass type.
        return transform(new Transformation[]{glide.getDrawableCenterCrop()});
    }

    public DrawableRequestBuilder<ModelType> placeholder(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }

    public DrawableRequestBuilder<ModelType> override(int width, int height) {
        super.override(width, height);
        return this;
    }

    public DrawableRequestBuilder<ModelType> diskCacheStrategy(DiskCacheStrategy strategy) {
        super.diskCacheStrategy(strategy);
        return this;
    }

    public DrawableRequestBuilder<ModelType> sourceEncoder(Encoder<ImageVideoWrapper> encoder) {
        super.sourceEncoder(encoder);
        return this;
    }

    public DrawableRequestBuilder<ModelType> signature(Key signature) {
        super.signature(signature);
        return this;
    }

    public DrawableRequestBuilder<ModelType> decoder(ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> decoder) {
        super.decoder(decoder);
        return this;
    }

    public DrawableRequestBuilder<ModelType> listener(RequestListener<? super ModelType, GlideDrawable> listener) {
        super.listener(listener);
        return this;
    }

    public DrawableRequestBuilder<ModelType> load(ModelType model) {
        super.load(model);
        return this;
    }

    public DrawableRequestBuilder<ModelType> skipMemoryCache(boolean skip) {
        super.skipMemoryCache(skip);
        return this;
    }

    /**
     * The varargs array is handed unchanged to the superclass, and then this is returned for
     * chaining.
     */
    public DrawableRequestBuilder<ModelType> transform(Transformation<GifBitmapWrapper>... transformations) {
        super.transform(transformations);
        return this;
    }

    @Override
    public Target<GlideDrawable> into(ImageView view) {
        return super.into(view);
    }

    /**
     * applyFitCenter() calls this and applyCenterCrop() calls centerCrop(). Which transformation
     * each hook applies is decided by these two methods.
     */
    public DrawableRequestBuilder<ModelType> fitCenter() {
        return transform(new Transformation[]{glide.getDrawableFitCenter()});
    }

    /**
     * Being final, this cannot be overridden, so the constructor's call never runs subclass code
     * before the subclass's fields are set. Each call installs a fresh DrawableCrossFadeFactory
     * built with its default settings.
     */
    public final DrawableRequestBuilder<ModelType> crossFade() {
        super.animate(new DrawableCrossFadeFactory<GlideDrawable>());
        return this;
    }

    @Override
    public DrawableRequestBuilder<ModelType> clone() {
        // The superclass result is cast back, so a clone keeps chaining with this builder's
        // methods.
        return (DrawableRequestBuilder<ModelType>) super.clone();
    }

    @Override
    void applyFitCenter() {
        // The superclass calls this hook, and it reaches the drawable fit-center transformation
        // through the public fitCenter.
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        // Routed through the public centerCrop, so a subclass overriding centerCrop also changes
        // what this hook applies.
        centerCrop();
    }
}
