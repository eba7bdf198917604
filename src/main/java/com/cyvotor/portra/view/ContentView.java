package com.cyvotor.portra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.aldatix.apps.photoLab.storage.ContentCache;
import com.cyvotor.portra.model.ContentBase;
import com.linecorp.kuru.service.KuruContentView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The KuruContentView the camera and the editor show. It hands each content's folder to the engine
 * once, selects contents by their engine index, tells its listener about a newly selected
 * content's first render, and reads a rendered frame back for a capture.
 */
public class ContentView extends KuruContentView {

    public interface ContentCaptureListener {
        void onCapture(Bitmap bitmap);
    }

    public interface ContentLoadedListener {
        /**
         * On the GL thread, before the new content's first render; id is the content renderer's
         * handle.
         */
        void onPreRenderLoaded(long id);

        /** On the UI thread, after the new content's first render. */
        void onLoaded(ContentBase content);
    }

    // Index i is the engine's index of the i-th content handed to it.
    private final List<ContentBase> contents = new ArrayList<ContentBase>();
    private final List<Runnable> renderEvents = new ArrayList<Runnable>();
    private volatile int selectedIndex = -1;
    private int renderedIndex = -1;
    private ContentLoadedListener contentLoadedListener;
    private volatile ContentCaptureListener captureListener;

    public ContentView(Context context) {
        super(context);
        // Nothing is shown until a content is selected.
        loadContent(-1);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadContent(-1);
    }

    /**
     * The engine numbers its contents in the order they are added, so a content's index is its
     * place in that order. The next render loads and shows it.
     */
    public void loadContent(ContentBase content) {
        int index = 0;
        while (index < contents.size() && !contents.get(index).getUid().equals(content.getUid())) {
            index++;
        }
        if (index == contents.size()) {
            String folder = ContentCache.getInstance(getContext()).getFilterFile(content.getUid(), false).getAbsolutePath();
            addContents(new String[]{folder});
            contents.add(content);
        } else {
            contents.set(index, content);
        }
        selectedIndex = index;
        loadContent(index);
    }

    public void setContentLoadListener(final ContentLoadedListener listener) {
        contentLoadedListener = listener;
        setContentLoadListener(new ContentLoadListener() {
            @Override
            public void onContentLoaded(int index) {
                listener.onLoaded(contents.get(index));
            }
        });
    }

    /**
     * The next rendered frame goes to the listener as a bitmap, on the GL thread; null when there
     * is no surface to read.
     */
    public void capture(ContentCaptureListener listener) {
        captureListener = listener;
        requestRender();
    }

    /**
     * Runs r on the GL thread right before the next render, after onPreRenderLoaded, so that what
     * a listener sets there reaches the new content's first frame (GLSurfaceView would run it
     * after that frame).
     */
    @Override
    public void queueEvent(Runnable r) {
        synchronized (renderEvents) {
            renderEvents.add(r);
        }
    }

    @Override
    protected void renderFrame(int frameIdx, int width, int height, float[] matrix) {
        int index = selectedIndex;
        if (index != renderedIndex) {
            renderedIndex = index;
            if (contentLoadedListener != null) {
                contentLoadedListener.onPreRenderLoaded(mContentRendererHandle);
            }
        }
        List<Runnable> events;
        synchronized (renderEvents) {
            events = new ArrayList<Runnable>(renderEvents);
            renderEvents.clear();
        }
        for (Runnable event : events) {
            event.run();
        }

        super.renderFrame(frameIdx, width, height, matrix);

        ContentCaptureListener listener = captureListener;
        if (listener != null) {
            captureListener = null;
            listener.onCapture(readFrame());
        }
    }

    private Bitmap readFrame() {
        int width = mSurfaceWidth;
        int height = mSurfaceHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap upsideDown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        upsideDown.copyPixelsFromBuffer(pixels);
        // GL's rows start at the bottom of the surface.
        Matrix flip = new Matrix();
        flip.setScale(1, -1);
        Bitmap bitmap = Bitmap.createBitmap(upsideDown, 0, 0, width, height, flip, false);
        upsideDown.recycle();
        return bitmap;
    }
}
