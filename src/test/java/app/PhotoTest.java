/*
 * Tests the camera helper end to end under Robolectric. Requests started for results are read back
 * from the ShadowActivity and answered with receiveResult, and each photo that reaches JS is
 * decoded from the tataTakePhotoCB line the bridge logged. js, lastJpeg and lastPhoto are static
 * and package-visible, so LocationAndAccountTest reuses them. The tests cover the camera
 * permission flow, picking and cropping from the album, and the size rules of bitmapToBase64.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import game.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private RummyActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // With the location permission held, the GPS helper asks nothing at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Asking for a permission goes through startActivityForResult, so a location request at
        // start-up would sit first in the queue that getNextStartedActivityForResult reads.
        activity = Robolectric.buildActivity(RummyActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    static List<ShadowLog.LogItem> js() {
        // Robolectric clears ShadowLog between tests, so each test starts with no bridge lines and
        // gains one per callback.
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
    }

    /** The JPEG that the last callback carried. */
    static byte[] lastJpeg() {
        String line = js().get(js().size() - 1).msg;
        assertTrue(line, line.startsWith("tataTakePhotoCB('") && line.endsWith("')"));
        // 17 is the length of "tataTakePhotoCB('" and the final 2 drops "')", leaving only the
        // Base64 text.
        return Base64.decode(line.substring(17, line.length() - 2), Base64.NO_WRAP);
    }

    static Bitmap lastPhoto() {
        byte[] jpeg = lastJpeg();
        // decodeByteArray gives null for bytes that are not an image, which would fail the width
        // checks.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void cameraAsksPermissionThenSendsThePhotoToJs() {
        camera.openCamera("u1", 1);
        // The permission request itself is started for a result, so it appears here with the
        // camera's code 100.
        assertEquals(100, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // A denial starts nothing, so the queue stays empty.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant makes the camera start the capture intent.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // A cancelled capture sends nothing to JS.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(js().isEmpty());
        // The picture arrives as a Bitmap in the data extra; at 40 wide it keeps its size.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(1, js().size());
        assertEquals(40, lastPhoto().getWidth());
    }

    @Test
    public void albumSendsThePickedImageOrItsCrop() throws Exception {
        // A real PNG in the cache directory gives the pick result a file URI that can be decoded.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // With 0 the picked image is sent at once; with 1, further down, a crop is started first.
        camera.openAlbum("u1", 0);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(js().isEmpty());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, js().size());
        assertEquals(64, lastPhoto().getWidth());

        camera.openAlbum("u1", 1);
        pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // No new callback yet: the count stays at 1 until the crop returns.
        assertEquals(1, js().size());
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // No crop activity runs under Robolectric, so the test writes the 42x40 result into the
        // EXTRA_OUTPUT file itself.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(42, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result carries no intent; the 42 width shows the camera read the output file.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(2, js().size());
        assertEquals(42, lastPhoto().getWidth());
    }

    @Test
    public void photosOver1024pxShrinkTo40PercentAndStayUnder101KB() {
        // A width of 1023 is not over 1024, so the image is sent at full size.
        camera.bitmapToBase64(Bitmap.createBitmap(1023, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(1023, lastPhoto().getWidth());
        // A width of 2000 is over 1024, so both sides are scaled by 0.4: 2000x1000 becomes
        // 800x400.
        camera.bitmapToBase64(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(800, lastPhoto().getWidth());
        assertEquals(400, lastPhoto().getHeight());

        // Seeded random pixels compress poorly, so this 1000x1000 image, left unscaled, exercises
        // the size cap rather than the scaling.
        Bitmap noise = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 1000; x++) {
                // OR-ing with 0xff000000 sets full alpha, so every pixel is opaque.
                noise.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        camera.bitmapToBase64(noise);
        // 101 * 1024 = 103424 bytes of JPEG, measured after Base64 decoding.
        assertTrue(lastJpeg().length < 101 * 1024);
    }
}
