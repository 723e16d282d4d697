/*
 * Tests the gallery path of CommonScanActivity. picture() draws a QR code, or nothing, into a PNG
 * in the activity's cache dir. pickFromGallery() clicks the gallery button, checks that an
 * ACTION_PICK was started, serves the file through a made-up content Uri and cursor, and delivers
 * the result to the activity. Each test then waits either for the activity to finish with the
 * decoded text in its "data" extra, or for a toast while the activity stays open.
 */
package com.renrilia.autocharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrilia.autocharge.activity.CommonScanActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Job 16: a picture picked from the gallery is scanned and its text comes back as the result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {

    /** A PNG of the text's QR code, or a blank one without text. */
    private static File picture(Activity activity, String text) throws Exception {
        // The bitmap and the encode call both use 240×240, so each matrix cell maps to exactly one
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // With a null text the picture stays all white, which gives the no-code case.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++)
                for (int x = 0; x < 240; x++)
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
        }
        // nanoTime in the name keeps every picture's file apart, and so also the Uri built from
        // its name.
        File file = new File(activity.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the gallery button and answers as the gallery and the media store would for the picture. */
    private static void pickFromGallery(CommonScanActivity scan, File file) {
        scan.findViewById(R.id.qrcode_g_gallery).performClick();
        // This also takes the pick request off the shadow's queue; the same intent is needed in
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery answers with its own Uri; its provider gives the file behind it
        Uri uri = Uri.parse("content://gallery/images/" + file.getName().hashCode());
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getPath()}});
        // The shadow resolver returns this one-row cursor, with the file path in the DATA column,
        // for a query on exactly this Uri.
        shadowOf(scan.getContentResolver()).setCursor(uri, cursor);
        // receiveResult finds the request code from the started intent and calls the activity's
        // onActivityResult with RESULT_OK and the Uri.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void pickedPictureWithAQrCodeReturnsItsText() throws Exception {
        login();
        CommonScanActivity scan = start(CommonScanActivity.class);
        pickFromGallery(scan, picture(scan, "AC-20261215-0042"));
        // The result is read only once finish() has been called, because the wait runs until then.
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("AC-20261215-0042", shadowOf(scan).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void pickedPictureWithoutACodeIsTold() throws Exception {
        login();
        CommonScanActivity scan = start(CommonScanActivity.class);
        // Clears toasts left by login, so only a toast raised by the scan can satisfy the wait
        // below.
        ShadowToast.reset();
        pickFromGallery(scan, picture(scan, null));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("未发现条形码或二维码", ShadowToast.getTextOfLatestToast());
        // A picture without a code leaves the scanner open for another try.
        assertFalse(scan.isFinishing());
    }
}
