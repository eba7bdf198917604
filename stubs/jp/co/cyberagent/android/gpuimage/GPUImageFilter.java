// Stand-in for GPUImage, a GL image filter renderer that is not rebuilt here: the filter type
// that GPUImageView and GPUImageFilterGroup take. A plain filter changes nothing; a two-input
// filter (GPUImageNormalBlendFilter) draws its bitmap over the image, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Canvas;

public class GPUImageFilter {

    /** Draws what this filter adds over the image on the canvas; a plain filter adds nothing. */
    void drawOver(Canvas canvas) {
    }
}
