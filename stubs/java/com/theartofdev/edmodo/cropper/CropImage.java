/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper), which is not
 * served. activity(uri)...start(activity) opens CropImageActivity, which crops the image to the
 * asked aspect ratio around its centre and answers under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 7301;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 7302;
    static final String EXTRA_RESULT = "crop_result";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : (ActivityResult) data.getSerializableExtra(EXTRA_RESULT);
    }

    public static class ActivityBuilder {
        private final Uri uri;
        private int aspectX = 1, aspectY = 1;
        private boolean fixAspectRatio;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /** Guidelines are drawn only by a cropping view; this stand-in crops without one. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * Opens no crop screen for the user to adjust. The stub's activity crops around the centre
         * at once and finishes, while the library's activity shows a crop window that the user
         * moves before the result returns.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).setData(uri);
            if (fixAspectRatio) {
                intent.putExtra("aspect_x", aspectX).putExtra("aspect_y", aspectY);
            }
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult implements Serializable {
        private final String uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri == null ? null : uri.toString();
            this.error = error;
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }

        public Exception getError() {
            return error;
        }
    }
}
