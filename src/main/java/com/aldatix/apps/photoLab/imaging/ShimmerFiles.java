package com.aldatix.apps.photoLab.imaging;

import android.graphics.Bitmap;
import android.os.Environment;

import com.aldatix.apps.photoLab.DrawingView.SingleBrushDrawingView;
import com.aldatix.apps.photoLab.R;
import com.cyvotor.portra.core.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the shimmer screens share: the bitmaps and brush points passed between them, where themes
 * live (external storage + appDataDir + shimmerDir + theme folder, and the materials server's
 * base URL + shimmerDir), and the file and bitmap helpers.
 */
public class ShimmerFiles {
    public static Bitmap previewBitmap;
    public static Bitmap overlayBitmap;
    public static Bitmap thumbBitmap;
    public static Bitmap frameBitmap;

    public static List<SingleBrushDrawingView.Point> brushes = new ArrayList<>();
    /**
     * Height and width of the brushed preview the brush points were drawn on.
     */
    public static int brushedHeight;
    public static int brushedWidth;

    public static final int defaultBrushRes = R.drawable.brush4;

    public static final String appDataDir = "/.photoLab/";
    public static final String shimmerDir = "Shimmer/";
    /**
     * The AMID data service; DownloadService appends "amid=".
     */
    public static String dataServiceUrl = AppMasterStore.materialsUrl() + "getdata.php?oauth_tocken=YOUR_OAUTH_TOKEN&";

    public static boolean isShimmerFileFound(String directory, String fileName) {
        return new File(Environment.getExternalStorageDirectory() + appDataDir + shimmerDir + directory + "/" + fileName).exists();
    }

    public static boolean fileExists(String directory, String fileName) {
        return isShimmerFileFound(directory, fileName);
    }

    /**
     * A copy scaled by scale and blurred: each pixel becomes the average of its neighbours within
     * radius, weighted radius + 1 - distance.
     */
    public static Bitmap stackBlur(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The weights radius + 1 - distance are those of two box averages over radius + 1 pixels, one
     * looking ahead and one looking back.
     */
    private static void blurLine(int[] pixels, int start, int step, int count, int radius) {
        int[] line = new int[count];
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        averageAhead(line, radius);
        reverse(line);
        averageAhead(line, radius);
        reverse(line);
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = line[i];
        }
    }

    /**
     * Each pixel becomes the average of itself and the radius pixels after it, the last pixel
     * standing in past the end.
     */
    private static void averageAhead(int[] line, int radius) {
        int last = line.length - 1;
        int[] sums = new int[4];
        for (int k = 0; k <= radius; k++) {
            add(sums, line[Math.min(k, last)], 1);
        }
        int[] result = new int[line.length];
        for (int i = 0; i <= last; i++) {
            for (int c = 0; c < 4; c++) {
                result[i] |= (sums[c] / (radius + 1)) << (24 - 8 * c);
            }
            add(sums, line[i], -1);
            add(sums, line[Math.min(i + radius + 1, last)], 1);
        }
        System.arraycopy(result, 0, line, 0, line.length);
    }

    private static void add(int[] sums, int color, int sign) {
        for (int c = 0; c < 4; c++) {
            sums[c] += sign * ((color >>> (24 - 8 * c)) & 0xff);
        }
    }

    private static void reverse(int[] line) {
        for (int i = 0, j = line.length - 1; i < j; i++, j--) {
            int swap = line[i];
            line[i] = line[j];
            line[j] = swap;
        }
    }

    /**
     * Unzips a theme into targetDir with FileHelper.unzip's rules.
     */
    public static boolean unzip(File zipFile, String targetDir) {
        try (InputStream in = new FileInputStream(zipFile)) {
            return FileHelper.unzip(in, targetDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
