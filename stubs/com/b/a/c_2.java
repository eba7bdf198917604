package com.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.d.e;
import com.b.a.g.f;
import com.b.a.h.b.j;
import com.b.a.h.d_2;

/**
 * Stand-in (image request library): an image request. a(ImageView) runs it at once on the calling
 * thread: the view shows the placeholder, the model's source is opened and decoded, the
 * transformations fit it to the view (or to the asked size), and the result goes to the listener,
 * then, unless the listener has dealt with it, into the view through the animation. A failure goes
 * to the listener and leaves the placeholder. There is no cache, memory or disk.
 */
public abstract class c_2<ModelType, DataType, ResourceType, TranscodeType> implements Cloneable {
    private final f<ModelType, DataType, ResourceType, TranscodeType> loadProvider;
    /** The loader this request came from; it gives the transformations. */
    final e_2 c;
    private ModelType model;
    private int placeholderId;
    private int width;
    private int height;
    private e<DataType, ResourceType> decoder;
    private com.b.a.d.g<ResourceType>[] transformations;
    private d_2<? super ModelType, TranscodeType> listener;
    private com.b.a.h.a.a_2 animation;

    c_2(Context context, Class<ModelType> modelClass,
            f<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
            Class<TranscodeType> transcodeClass, e_2 loader, com.b.a.e.m requestTracker,
            com.b.a.e.g lifecycle) {
        this.loadProvider = loadProvider;
        this.c = loader;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** No disk cache here: nothing to set. */
    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(com.b.a.d.b.b_2 strategy) {
        return this;
    }

    /** No disk cache here: nothing to set. */
    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(com.b.a.d.b_2<DataType> encoder) {
        return this;
    }

    /** No disk cache here: nothing to set. */
    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(com.b.a.d.c_2 encoder) {
        return this;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(e<DataType, ResourceType> decoder) {
        this.decoder = decoder;
        return this;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(d_2<? super ModelType, TranscodeType> listener) {
        this.listener = listener;
        return this;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(ModelType model) {
        this.model = model;
        return this;
    }

    /** No memory cache here: nothing to skip. */
    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(boolean skipMemoryCache) {
        return this;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> b(com.b.a.d.g<ResourceType>... transformations) {
        this.transformations = transformations;
        return this;
    }

    public c_2<ModelType, DataType, ResourceType, TranscodeType> a(com.b.a.h.a.a_2 animation) {
        this.animation = animation;
        return this;
    }

    /** A copy of this request that can be changed on its own. */
    public c_2<ModelType, DataType, ResourceType, TranscodeType> g() {
        try {
            return (c_2<ModelType, DataType, ResourceType, TranscodeType>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the fit-centre transformation. */
    abstract void e();

    /** Sets the centre-crop transformation. */
    abstract void f();

    public j<TranscodeType> a(ImageView view) {
        // Without a transformation set, the view's scale type chooses one.
        if (transformations == null) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    f();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    e();
                    break;
                default:
                    break;
            }
        }
        j<TranscodeType> target = new j<TranscodeType>(view);
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        } else {
            view.setImageDrawable(null);
        }
        int outWidth = width > 0 ? width : view.getWidth();
        int outHeight = height > 0 ? height : view.getHeight();
        TranscodeType result;
        try {
            e<DataType, ResourceType> step = decoder != null ? decoder : loadProvider.b();
            ResourceType resource = step.a(loadProvider.a(model), outWidth, outHeight);
            if (transformations != null) {
                for (com.b.a.d.g<ResourceType> transformation : transformations) {
                    resource = transformation.a(resource, outWidth, outHeight);
                }
            }
            result = loadProvider.c(resource);
        } catch (Exception e) {
            if (listener != null) {
                listener.a(e, model, target, true);
            }
            return target;
        }
        if (listener == null || !listener.a(result, model, target, false, true)) {
            target.a((Drawable) result, animation);
        }
        return target;
    }
}
