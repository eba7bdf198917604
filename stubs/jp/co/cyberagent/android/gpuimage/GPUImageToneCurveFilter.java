// Stand-in for GPUImage, a GL image filter renderer that is not rebuilt here: the tone curve
// filter. setFromCurveFileInputStream reads the curve file to its end and closes it; the curve
// changes nothing.
package jp.co.cyberagent.android.gpuimage;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            while (input.read(buffer) != -1) {
            }
        } finally {
            input.close();
        }
    }
}
