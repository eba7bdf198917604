package com.cyvotor.portra.render;

import com.cyvotor.portra.view.ContentView;

/**
 * Sets the scale and opacity of the content's tag node. A value set here is applied on the GL
 * thread at the view's next render, and the getters give the values in force.
 */
public class NodeRenderer {

    private final ContentView contentView;
    private float tagNodeScale = 1.0f;
    private float tagNodeOpacity = 1.0f;

    public NodeRenderer(ContentView contentView) {
        this.contentView = contentView;
    }

    public void setTagNodeScale(final float scale) {
        contentView.queueEvent(new Runnable() {
            @Override
            public void run() {
                tagNodeScale = scale;
            }
        });
    }

    public void setTagNodeOpacity(final float opacity) {
        contentView.queueEvent(new Runnable() {
            @Override
            public void run() {
                tagNodeOpacity = opacity;
            }
        });
    }

    public float getTagNodeScale() {
        return tagNodeScale;
    }

    public float getTagNodeOpacity() {
        return tagNodeOpacity;
    }
}
