// Stand-in for GPUImage, a GL image filter renderer that is not rebuilt here (GL never runs under
// Robolectric): only its scale types, as GPUImageView takes them.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE
    }
}
