package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.d.c.g;
import com.b.a.d.e;
import com.b.a.e.m;
import com.b.a.g.f;
import com.b.a.h.b.j;

/**
 * Each b override forwards to the a overload of the same shape. Calls made through a c_2 reference
 * therefore still return this a_2 and keep chaining.
 */
public class a_2<ModelType> extends c_2<ModelType, g, com.b.a.d.d.e.a_2, com.b.a.d.d.b.b_2> {
    a_2(Context context, Class<ModelType> modelClass,
            f<ModelType, g, com.b.a.d.d.e.a_2, com.b.a.d.d.b.b_2> loadProvider, e_2 glide,
            m requestTracker, com.b.a.e.g lifecycle) {
        super(context, modelClass, loadProvider, com.b.a.d.d.b.b_2.class, glide, requestTracker, lifecycle);
        // Called from the constructor, so every instance starts with a com.b.a.h.a.a_2 set through
        // super.a.
        c();
    }

    public a_2<ModelType> a() {
        return a(new com.b.a.d.g[]{c.c()});
    }

    public a_2<ModelType> a(int resourceId) {
        super.b(resourceId);
        return this;
    }

    public a_2<ModelType> a(int width, int height) {
        super.b(width, height);
        return this;
    }

    public a_2<ModelType> a(com.b.a.d.b.b_2 strategy) {
        super.b(strategy);
        return this;
    }

    public a_2<ModelType> a(com.b.a.d.b_2<g> decoder) {
        super.b(decoder);
        return this;
    }

    public a_2<ModelType> a(com.b.a.d.c_2 encoder) {
        super.b(encoder);
        return this;
    }

    public a_2<ModelType> a(e<g, com.b.a.d.d.e.a_2> provider) {
        super.b(provider);
        return this;
    }

    public a_2<ModelType> a(com.b.a.h.d_2<? super ModelType, com.b.a.d.d.b.b_2> listener) {
        super.b(listener);
        return this;
    }

    public a_2<ModelType> a(ModelType model) {
        super.b(model);
        return this;
    }

    public a_2<ModelType> a(boolean skip) {
        super.b(skip);
        return this;
    }

    public a_2<ModelType> a(com.b.a.d.g<com.b.a.d.d.e.a_2>... transformations) {
        super.b(transformations);
        return this;
    }

    @Override
    public j<com.b.a.d.d.b.b_2> a(ImageView view) {
        return super.a(view);
    }

    /**
     * e() calls this and f() calls a(). Which transformation each hook applies is decided by these
     * two methods.
     */
    public a_2<ModelType> b() {
        return a(new com.b.a.d.g[]{c.d()});
    }

    @Override
    public c_2 b(int resourceId) {
        return a(resourceId);
    }

    @Override
    public c_2 b(int width, int height) {
        return a(width, height);
    }

    @Override
    public c_2 b(com.b.a.d.b.b_2 strategy) {
        return a(strategy);
    }

    @Override
    public c_2 b(com.b.a.d.b_2 decoder) {
        return a(decoder);
    }

    @Override
    public c_2 b(com.b.a.d.c_2 encoder) {
        return a(encoder);
    }

    @Override
    public c_2 b(e provider) {
        return a(provider);
    }

    @Override
    public c_2 b(com.b.a.h.d_2 listener) {
        return a(listener);
    }

    /**
     * The cast is unchecked. A model of another type is not rejected here and goes straight to
     * super.b.
     */
    @Override
    public c_2 b(Object model) {
        return a((ModelType) model);
    }

    @Override
    public c_2 b(boolean skip) {
        return a(skip);
    }

    @Override
    public c_2 b(com.b.a.d.g[] transformations) {
        return a(transformations);
    }

    public final a_2<ModelType> c() {
        super.a(new com.b.a.h.a.a_2());
        return this;
    }

    /**
     * This relies on super.g() returning an a_2, because d() casts its result.
     */
    @Override
    public Object clone() {
        return d();
    }

    public a_2<ModelType> d() {
        return (a_2) super.g();
    }

    @Override
    void e() {
        b();
    }

    @Override
    void f() {
        a();
    }

    @Override
    public c_2 g() {
        return d();
    }
}
