// Stand-in for GPUImage, a GL image filter renderer that is not rebuilt here: a group that
// applies its filters in the order addFilter added them.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    void drawOver(Canvas canvas) {
        for (GPUImageFilter filter : filters) {
            filter.drawOver(canvas);
        }
    }
}
