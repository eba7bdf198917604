// Stand-in for the Android Image Cropper library, which is not served: the crop view's option
// names. No interactive crop view is here (CropImageActivity crops the centre), so the guidelines
// and the scale type change nothing.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }

    public enum ScaleType {
        CENTER_INSIDE
    }
}
