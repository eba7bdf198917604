// Stand-in for GPUImage, a GL image filter renderer that is not rebuilt here (GL never runs under
// Robolectric): a view that shows its image with its filter applied, composed on the CPU with
// Canvas. capture() gives that image: the image with each two-input filter's bitmap drawn over it.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    /** Takes a copy, as a GL texture would, so the caller may recycle its bitmap. */
    public void setImage(Bitmap bitmap) {
        image = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        setImageBitmap(capture());
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        if (image != null) {
            setImageBitmap(capture());
        }
    }

    public Bitmap capture() {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        filter.drawOver(new Canvas(result));
        return result;
    }
}
