// Stand-in for GPUImage, a GL image filter renderer that is not rebuilt here: the normal blend, a
// two-input filter. setBitmap sets its second input, which is drawn over the image, stretched to
// its size.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class GPUImageNormalBlendFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    void drawOver(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }
}
