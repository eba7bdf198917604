// Stand-in for the Android Image Cropper library, which is not served: the crop activity. It
// reads the image at the intent's Uri, crops the largest centred part of the asked aspect ratio
// (the whole image when none is asked), saves it in the asked format (JPEG when none is asked)
// in the cache folder and returns its file Uri; a failure returns
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) intent.getSerializableExtra(CropImage.EXTRA_FORMAT);
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }
            Bitmap cropped = crop(decode(intent.getData()),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + "."
                    + format.name().toLowerCase(Locale.ROOT));
            OutputStream output = new FileOutputStream(file);
            try {
                cropped.compress(format, 90, output);
            } finally {
                output.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream input = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }

    /** The largest centred part with width:height = aspectX:aspectY, e.g. 800x1000 of 1200x1000 at 4:5. */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
    }
}
