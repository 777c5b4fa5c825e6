/*
 * Lets the user choose a profile photo from the camera or a gallery app, crop it to a square, and
 * keep it for later launches. Tapping the preview or plus icon first requests
 * WRITE_EXTERNAL_STORAGE through TedPermission. On grant, a two-button dialog starts either
 * capture or a chooser, and onActivityResult sends the returned image to the cropper. A successful
 * crop updates the preview and saves the image as an encoded string through AppUser, which
 * setProfileImage decodes on the next start. mImageUri is the state shared across these steps, and
 * Done hands it back to the caller.
 */
package com.prilano.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velriren.util.AppUser;
import com.velriren.util.L;
import com.velriren.util.TypefaceSpan;
import com.velriren.util.imageMaster.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

public class ImageMaster extends AppCompatActivity {

    /**
     * This is the result code, not a request code, that Done sets, so the caller must compare
     * resultCode with 101 rather than RESULT_OK.
     */
    public final static int REQUEST_PROFILE = 101;
    private static final int IMAGE_PICKER = 3;
    private static final int IMAGE_CAMERA = 1;

    private Uri mImageUri;
    /** What Done returns again if the camera is closed without a photo. */
    private Uri mImageUriBeforeCamera;
    private Dialog dialog;
    private ImageView ivPreview;
    private TextView tvUri;
    private ImageView ivPlus;
    private PermissionListener permissionlistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_master);

        // Builds the same styled action-bar title as BaseActivity.setHeading, which this class
        // cannot call since it extends AppCompatActivity.
        SpannableString s = new SpannableString("Profile");
        s.setSpan(new TypefaceSpan(this, "CircularStd-Book.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setTitle(s);

        // initUi must run first so ivPreview exists before setProfileImage fills it.
        initUi();
        setProfileImage();
    }

    private void setProfileImage() {
        String profileImage = AppUser.getProfileImage(getApplicationContext());
        // An empty or null stored string falls back to the bundled profile drawable.
        if (!TextUtils.isEmpty(profileImage)) {
            Bitmap profileBitmap = FileUtils.convertEncodedStringToImageBitmap(profileImage);
            ivPreview.setImageBitmap(profileBitmap);
        } else
            ivPreview.setImageResource(R.drawable.profile);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current URI, including the camera output location, if the activity is
        // recreated while another app is in front; without it the camera result would have no file
        // to crop.
        if (mImageUri != null)
            outState.putString("mImageUri", mImageUri.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedUri = savedInstanceState.getString("mImageUri");
        if (savedUri != null)
            mImageUri = Uri.parse(savedUri);
    }

    private void initUi() {
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        ivPlus = (ImageView) findViewById(R.id.iv_plus);
        tvUri = (TextView) findViewById(R.id.tvUri);
        Button btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done only finishes once an image URI exists; otherwise the message appears and
                // the screen stays open.
                if (mImageUri != null)
                    startActivityForResult(mImageUri);
                else
                    tvUri.setText("No Image found");
            }
        });
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionImageAlertWithCheck();
            }
        });

        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionImageAlertWithCheck();
            }
        });

        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                // The image option dialog opens only after the storage permission is granted; on
                // denial a toast lists the denied permissions.
                OptionImageAlert(ImageMaster.this);

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(getApplicationContext(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

            }


        };


    }

    /**
     * This private overload takes a Uri and launches nothing: it returns the URI as intent data
     * with code REQUEST_PROFILE and closes this screen.
     */
    private void startActivityForResult(Uri uri) {
        Intent data = new Intent();
        data.setData(uri);
        setResult(REQUEST_PROFILE, data);
        finish();
    }

    public void OptionImageAlertWithCheck() {
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("setting")
                .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }


    public void OptionImageAlert(Activity activity) {
        tvUri.setText("");

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_image_option, null);
        builder.setView(dialogView);
        Button btnCamera = (Button) dialogView.findViewById(R.id.button1);
        Button btnGallery = (Button) dialogView.findViewById(R.id.button2);


        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog is the field set in OptionImageAlert, which is assigned before any button
                // can be tapped.
                dialog.dismiss();
                Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The old URI is kept so a cancelled or unlaunchable capture can restore it. The
                // new file URI is passed as EXTRA_OUTPUT only when FileUtils could create one.
                mImageUriBeforeCamera = mImageUri;
                mImageUri = FileUtils.getOutputMediaFileUri("ImageMaster");
                if (mImageUri != null)
                    in.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                try {

                    in.putExtra("return-data", true);
                    startActivityForResult(in, IMAGE_CAMERA);
                } catch (ActivityNotFoundException e) {
                    // With no camera app available, the URI Done had before is put back.
                    mImageUri = mImageUriBeforeCamera;
                    e.printStackTrace();
                }
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = FileUtils.createGetContentIntent();
                Intent chooserIntent = Intent.createChooser(intent, "Select Image");
                try {
                    startActivityForResult(chooserIntent, IMAGE_PICKER);
                } catch (ActivityNotFoundException ex) {
                    // no app available to pick an image
                }
            }
        });


        dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the gallery chooser directly, without the permission check or the option dialog; a
     * missing picker app is silently ignored.
     */
    public void OpenFilePicker() {

        Intent intent = FileUtils.createGetContentIntent();
        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
        try {
            startActivityForResult(chooserIntent, IMAGE_PICKER);
        } catch (ActivityNotFoundException ex) {
            // no app available to pick an image
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Crop results are handled here and not in the switch below, which only acts on
        // IMAGE_CAMERA and IMAGE_PICKER.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                setImageAndStore(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: please select a valid Image" + result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // A cancelled or failed capture drops the unused camera URI and restores the previous one.
        if (requestCode == IMAGE_CAMERA && resultCode != RESULT_OK)
            mImageUri = mImageUriBeforeCamera;
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case IMAGE_CAMERA:
                    // The camera wrote into mImageUri, so that file is what gets cropped.
                    startCropImageActivity(mImageUri);
                    break;

                case IMAGE_PICKER:
                    if (data != null) {

                        Uri mediaUri = data.getData();
                        try {
                            // The picked URI becomes current before cropping, so if the crop is
                            // cancelled Done still returns the uncropped image.
                            mImageUri = mediaUri;
                            startCropImageActivity(mediaUri);


                        } catch (Exception ex) {
                            L.m("FileSelectorTestActivityFile select error" + ex.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The cropped URI replaces mImageUri. The bitmap is read back from it and encoded so
     * setProfileImage can show it on the next launch.
     */
    private void setImageAndStore(Uri imageUri) {
        mImageUri = imageUri;
        ivPreview.setImageURI(mImageUri);

        String encodedImage = FileUtils.convertImageBitmapToString(FileUtils.uriToBitmap(this, mImageUri));
        AppUser.setProfileImage(getApplicationContext(), encodedImage);


    }

    private void startCropImageActivity(Uri imageUri) {
        if (imageUri != null) {
            // The fixed 1:1 ratio lets the user move and resize the crop box while keeping it
            // square; the result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(imageUri)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        } else {
            Toast.makeText(this, "Please Reselect image ", Toast.LENGTH_SHORT).show();
        }
    }


}
