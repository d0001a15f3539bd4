/*
 * A static-only helper with a private constructor: decode works on one frame and returns false
 * when no QR code is found in it.
 */
package com.zbar.lib;

import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 解码一帧相机预览(YUV，亮度在前)：取 OnDecodeListener 的取景框，交给 zxing 识别二维码，
 * 结果经其 Handler 交给 handleDecode。取景框未量好(宽高为0)时用整帧。
 */
public class FrameDecoder {

    private FrameDecoder() {
    }

    /**
     * @return 是否识别出二维码
     */
    public static boolean decode(byte[] data, int width, int height, final OnDecodeListener listener) {
        int x = listener.getX(), y = listener.getY();
        int w = listener.getCropWidth(), h = listener.getCropHeight();
        if (w <= 0 || h <= 0) {
            x = 0;
            y = 0;
            w = width;
            h = height;
        }
        // Cuts the crop at the frame's right and bottom edges; with width 1280, x 200 and w 1200,
        // w becomes 1080. An x past the edge leaves w negative, and zxing's
        // IllegalArgumentException for that crop is caught below and returns false.
        w = Math.min(w, width - x);
        h = Math.min(h, height - y);
        final String text;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, x, y, w, h, false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return false;
        }
        // With no handler, handleDecode runs on the calling thread before true is returned; with a
        // handler, true can come back before the posted call runs.
        Handler handler = listener.getHandler();
        if (handler == null) {
            listener.handleDecode(text);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.handleDecode(text);
                }
            });
        }
        return true;
    }
}
