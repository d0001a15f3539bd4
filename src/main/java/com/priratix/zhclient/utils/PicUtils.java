/*
 * Loads an image from a content Uri at reduced size and turns it into a Base64 JPEG string.
 * bitmapToString calls getSmallBitmap, compresses the result, frees it and encodes the bytes.
 * getSmallBitmap opens the Uri twice: once to read only the bounds, then once to decode with the
 * chosen sample size.
 */
package com.priratix.zhclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * 图片压缩：按尺寸采样解码，转为Base64的JPEG字符串上传
 */
public class PicUtils {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    public static Bitmap getSmallBitmap(Context context, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
        int sample = 1;
        // Doubles the power-of-two sample while halving again would still leave either side at or
        // above its limit; for 1920x1080, 960 and 480 keep the loop going and 240 stops it, giving
        // sample 4 and about 480x270.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
        if (bitmap == null) {
            throw new FileNotFoundException("不是图片: " + uri);
        }
        return bitmap;
    }

    public static String bitmapToString(Context context, Uri uri) throws FileNotFoundException {
        Bitmap bitmap = getSmallBitmap(context, uri);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        // The bitmap is recycled only after compress, since by then the JPEG bytes are already in
        // bos; NO_WRAP yields one line with no line breaks.
        bitmap.recycle();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
