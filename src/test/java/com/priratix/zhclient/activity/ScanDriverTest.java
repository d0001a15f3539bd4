/*
 * Robolectric tests that open the camera scanner from a map screen, feed the camera one preview
 * frame carrying a code, and check how the driver field takes the result. scan builds ScanActivity
 * from the intent the tap started and reads its private camera field. It passes a frame of the
 * preview size made by FrameDecoderScanTest.frame, then returns the scanner's result to the
 * opening screen by hand. The class builds on MapTestBase, whose app, taxiPage and host the second
 * test uses.
 */
package com.priratix.zhclient.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static com.zbar.lib.FrameDecoderScanTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the driver's QR code, scanned by the camera, fills the driver field (a plain number and a URI). */
@RunWith(RobolectricTestRunner.class)
public class ScanDriverTest extends MapTestBase {

    /** Opens the scanner from the map screen, shows the camera a frame with the code and hands the answer back. */
    private TextView scan(Activity drawer, String code) throws Exception {
        drawer.findViewById(R.id.tv_driver).performClick();
        Intent open = shadowOf(drawer).getNextStartedActivity();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, open).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code image is 120 px square and centred. For a 640 by 480 preview it would start at
        // x 260, y 180.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height, (size.width - 120) / 2, (size.height - 120) / 2));
        ShadowLooper.idleMainLooper();
        // One decoded frame and one looper idle must be enough to end the scanner with RESULT_OK.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(drawer).receiveResult(open, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        return drawer.findViewById(R.id.tv_driver);
    }

    @Test
    public void scannedCodeFillsTheDriverField() throws Exception {
        // Camera and general permissions are both granted, so the scanner and the map screen open
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.camera_permissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.permissions);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();

        TextView driver = scan(drawer, "13912345678");
        assertEquals("13912345678", driver.getText().toString());
        // A plain number fills the text and leaves an empty tag. The URI below gives its code
        // parameter as the text and its tm parameter as the tag.
        assertEquals("", driver.getTag());

        driver = scan(drawer, "http://driver.example/invite?code=13887654321&tm=20240101120000");
        assertEquals("13887654321", driver.getText().toString());
        assertEquals("20240101120000", driver.getTag());

        // a code that is no driver's, such as an e-mail address, leaves the field as it was
        driver = scan(drawer, "mailto:passenger@example.com");
        assertEquals("13887654321", driver.getText().toString());
    }

    @Test
    public void theTaxiSidesMapPageTakesTheScanToo() throws Exception {
        shadowOf(app).grantPermissions(BaseActivity.camera_permissions);
        taxiPage();
        TextView driver = scan(host, "13912345678");
        assertEquals("13912345678", driver.getText().toString());
        // The taxi page, too, keeps its field unchanged for a code that is not a driver's.
        driver = scan(host, "mailto:passenger@example.com");
        assertEquals("13912345678", driver.getText().toString());
    }
}
