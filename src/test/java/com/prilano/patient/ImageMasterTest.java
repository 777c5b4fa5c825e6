/*
 * Drives the profile picture screen through Robolectric. One test feeds a gallery pick through the
 * cropper and checks that the squared result is stored, returned and shown on the next launch. The
 * other covers the camera path and what Done does when there is no image. The content resolver
 * shadow declared here is installed for the whole class by its Config, so image reads go through
 * registered input streams. choose() returns the intent the screen started, and the test must hand
 * its result back to that same screen with receiveResult.
 */
package com.prilano.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velriren.util.AppUser;
import com.velriren.util.imageMaster.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Installing the shadow at class level means both tests, and the cropper launched inside the
 * first, see the failing descriptor call.
 */
@Config(shadows = ImageMasterTest.StreamOnlyContentResolver.class)
public class ImageMasterTest extends AppTestBase {

    /**
     * The host's part: Robolectric cannot decode an image from a file descriptor (ImageView.setImageURI
     * gets no decoder), so images are opened as streams, ImageDecoder's fallback on a device.
     */
    @Implements(ContentResolver.class)
    public static class StreamOnlyContentResolver extends ShadowContentResolver {
        @Implementation
        protected AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode) throws FileNotFoundException {
            // Failing every descriptor request leaves the stream registered for the URI as the
            // only way to read it.
            throw new FileNotFoundException("open as a stream: " + uri);
        }
    }


    /**
     * Each call starts a new ImageMaster, so anything seen across launches must come from what the
     * screen stored; the first test's last check relies on this.
     */
    private static ImageMaster open() {
        return launch(ImageMaster.class, new Intent(app(), ImageMaster.class));
    }

    /** Taps the picture and chooses Gallery or Camera in the offered options. */
    private static Intent choose(ImageMaster screen, int button) {
        screen.findViewById(R.id.iv_preview).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.findViewById(button).performClick();
        // Picking an option must start an activity for result, and the intent is returned so the
        // test can answer it with receiveResult.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pickedImageIsCroppedSquareStoredAndReturned() {
        ImageMaster screen = open();
        // Before anything is picked, the preview holds the default profile drawable resource.
        assertEquals(R.drawable.profile, shadowOf(((ImageView) screen.findViewById(R.id.iv_preview)).getDrawable())
                .getCreatedFromResId());
        // The grant comes before choosing; the second test shows the denial toast when it is
        // missing.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent chooser = choose(screen, R.id.button2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // An 80 by 40 image filled with one colour: a square crop of it can be at most 40 by 40,
        // and its centre must keep that colour.
        Bitmap wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xff2e7d32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on each call, so every read of the URI starts at the
        // first byte of the PNG.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // Creating the cropper with the intent the screen sent makes it finish at once with its
        // result, which is then handed back as if the crop screen had returned.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        assertTrue(cropper.isFinishing());
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The profile image is kept as an encoded string; decoding it shows that the 80 by 40 pick
        // became 40 by 40, taking the shorter side.
        Bitmap stored = FileUtils.convertEncodedStringToImageBitmap(AppUser.getProfileImage(app()));
        assertEquals(40, stored.getWidth());
        assertEquals(40, stored.getHeight());
        assertEquals(0xff2e7d32, stored.getPixel(20, 20));
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        // Done finishes with REQUEST_PROFILE as the result code and a file URI for the stored
        // image.
        assertEquals(ImageMaster.REQUEST_PROFILE, shadowOf(screen).getResultCode());
        assertEquals("file", shadowOf(screen).getResultIntent().getData().getScheme());

        // A second launch reads the stored image back into the preview instead of the default
        // drawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) open().findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
    }

    @Test
    public void cameraWritesIntoANewFileAndDoneWithoutImageSaysSo() {
        ImageMaster screen = open();
        // Done before any image exists writes the notice into tvUri and does not finish.
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("No Image found", text(screen.findViewById(R.id.tvUri)));

        // The plus icon with no write permission only raises a toast naming the denied permission.
        screen.findViewById(R.id.iv_plus).performClick();
        assertEquals("Permission Denied\n[android.permission.WRITE_EXTERNAL_STORAGE]", ShadowToast.getTextOfLatestToast());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent camera = choose(screen, R.id.button1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The camera is told to write into a new file whose path holds the ImageMaster folder and
        // an IMG_ prefix.
        assertTrue(output.getPath(), output.getPath().contains("/ImageMaster/IMG_"));

        // A cancelled capture leaves the screen without an image even though an output file was
        // named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("No Image found", text(screen.findViewById(R.id.tvUri)));
        assertFalse(screen.isFinishing());
    }
}
