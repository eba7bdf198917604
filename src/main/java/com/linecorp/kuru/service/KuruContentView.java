/*
 * Render view that draws selectable native content over frames: addContents registers content
 * folders, loadContent records the wanted index, and renderFrame loads that content lazily into a
 * native renderer before drawing. The renderer is recreated on every surface change and freed when
 * the surface is destroyed. After newly loaded content is first drawn, an AsyncTask reports its
 * index to the listener.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class KuruContentView extends KuruRenderView {

    static {
        System.loadLibrary("kuru-service");
    }

    public interface ContentLoadListener{
        void onContentLoaded(int index);
    }

    /**
     * Zero means no native renderer exists; a nonzero handle is released before it is replaced.
     */
    protected long mContentRendererHandle = 0;
    private int mContentIndex = 0;
    /**
     * -1 never matches a requested index, so the next frame reloads the content.
     */
    private int mCurrentContentIndex = -1;
    private ContentLoadListener mContentLoadedListener;

    public KuruContentView(Context context) {
        super(context);
    }

    public KuruContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private native static int nativeAddContents(String[] contentList);
    private native static long nativeCreateContentRenderer();
    private native static String nativeGetContentThumbnailPath(int index);
    private native static void nativeLoadContent(long handle, int index);
    private native static void nativeReleaseContentRenderer(long handle);
    private native static void nativeRender(long handle, int frameIdx, float width, float height, float[] matrix);

    public int addContents(String[] contentFolders) {
        return nativeAddContents(contentFolders);
    }

    public String getContentThumbnail(int contentIndex) {
        return nativeGetContentThumbnailPath(contentIndex);
    }

    /**
     * Only records the index; the actual load happens on the next rendered frame.
     */
    public void loadContent(int contentIndex) {
        mContentIndex = contentIndex;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        super.onSurfaceChanged(unused, width, height);

        if (mContentRendererHandle != 0) {
            nativeReleaseContentRenderer(mContentRendererHandle);
        }
        mContentRendererHandle = nativeCreateContentRenderer();
        // A new renderer has no content loaded yet.
        mCurrentContentIndex = -1;
    }

    @Override
    protected void renderFrame(int frameIdx, int width, int height, float[] transformMatrix) {
        boolean isNewContent = false;

        // For example, after loadContent(2), mContentIndex is 2 while mCurrentContentIndex is
        // still 0 or -1, so content 2 is loaded once and later frames skip the load.
        if (mContentIndex != mCurrentContentIndex) {
            nativeLoadContent(mContentRendererHandle, mContentIndex);
            mCurrentContentIndex = mContentIndex;
            isNewContent = true;
        }
        nativeRender(mContentRendererHandle, frameIdx, width,
                height, transformMatrix);

        // Notify the listener on the UI thread once a newly selected content has been rendered
        if (isNewContent && mContentLoadedListener != null) {
            new ContentLoadTask().execute(mContentIndex);
        }
    }

    public void setContentLoadListener(ContentLoadListener listener) {
        mContentLoadedListener = listener;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        // Resetting the handle to 0 keeps the next onSurfaceChanged from releasing it a second
        // time.
        nativeReleaseContentRenderer(mContentRendererHandle);
        mContentRendererHandle = 0;
    }

    /**
     * The task does no background work beyond storing the index; it runs onPostExecute, and so the
     * listener, on the UI thread.
     */
    class ContentLoadTask extends AsyncTask<Integer, Void, Void> {
        private int contentIndex = -1;

        @Override
        protected Void doInBackground(Integer... params) {
            contentIndex = params[0];

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            notifyLoaded(v);
        }

        protected void notifyLoaded(Void v) {
            if (mContentLoadedListener != null) {
                mContentLoadedListener.onContentLoaded(contentIndex);
            }
        }

    }
}
