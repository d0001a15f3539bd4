/*
 * Checks that FrameDecoder reads a QR code only from the crop rectangle that the listener reports.
 * frame draws a zxing-made QR code into the luminance plane of a white YUV buffer. viewfinder
 * builds a listener that reports a crop rectangle and stores any result in decoded. The test moves
 * that rectangle over and away from the code, and also tries an all-zero rectangle.
 */
package com.zbar.lib;

import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The scan rule: a QR code is read from the viewfinder part of a preview frame only. */
public class FrameDecoderScanTest {

    /** A w x h YUV frame, white, with the QR code of text drawn at (left, top). */
    public static byte[] frame(String text, int w, int h, int left, int top) throws Exception {
        // A YUV 4:2:0 frame is w*h luminance bytes followed by w*h/2 chroma bytes; only the
        // luminance plane is drawn into.
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // A 120 × 120 module matrix, so left + 120 must not exceed w and top + 120 must not exceed
        // h.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) data[(top + y) * w + left + x] = 0;
        return data;
    }

    private String decoded;

    /**
     * The crop rectangle starts at (x, y) with size cw by ch; no capture and no handler are needed
     * for this test.
     */
    private OnDecodeListener viewfinder(final int x, final int y, final int cw, final int ch) {
        return new OnDecodeListener() {
            public boolean isNeedCapture() { return false; }
            public int getX() { return x; }
            public int getY() { return y; }
            public int getCropWidth() { return cw; }
            public int getCropHeight() { return ch; }
            public Handler getHandler() { return null; }
            public void handleDecode(String result) { decoded = result; }
        };
    }

    @Test
    public void readsTheCodeInsideTheViewfinderOnly() throws Exception {
        String uri = "http://driver.example/?code=13800138000&tm=20240101120000";
        byte[] data = frame(uri, 320, 240, 180, 60);

        // The crop covers columns 0 to 160, but the code starts at column 180, so nothing is read.
        assertFalse(FrameDecoder.decode(data, 320, 240, viewfinder(0, 0, 160, 240)));
        assertNull(decoded);

        // The crop covers columns 160 to 320 and rows 40 to 200, which contain the code's 180 to
        // 300 by 60 to 180.
        assertTrue(FrameDecoder.decode(data, 320, 240, viewfinder(160, 40, 160, 160)));
        assertEquals(uri, decoded);

        decoded = null;
        // With an all-zero rectangle the test expects the code to be found anyway, at (10, 10).
        assertTrue(FrameDecoder.decode(frame("13800138000", 320, 240, 10, 10), 320, 240, viewfinder(0, 0, 0, 0)));
        assertEquals("13800138000", decoded);
    }
}
