/* Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which is not served. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
