/*
 * Static helpers that move images between Android forms: a file path or Drawable to a Bitmap, and
 * a Bitmap to PNG bytes or Base64 text and back. OcrVerify calls ImgUrlToBitmap and then
 * Bitmap2StrByBase64 to turn the photo the SDK saved into a string for its JSON result.
 */
package com.selnevan.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageCompress {
    /**
     * Bitmap转换为二进制的byte[]
     *
     * @param bitmap              the bitmap
     * @param isNeedRecycledToken the is need recycled token
     * @return the byte [ ]
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean isNeedRecycledToken){
        // Recycling happens only after compress has written every byte to the stream, so the
        // returned array is unaffected; when isNeedRecycledToken is true the caller must not use
        // the bitmap again.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if(isNeedRecycledToken) bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Img url to bitmap bitmap.
     *
     * @param ImgUrl the img url
     * @return the bitmap
     * @throws FileNotFoundException the file not found exception
     */
    public static Bitmap ImgUrlToBitmap(String ImgUrl) throws FileNotFoundException {
        // ImgUrl is a file-system path, not a URL; decodeStream returns null when the file is not
        // a decodable image.
        FileInputStream fis = new FileInputStream(ImgUrl);
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        return bitmap;
    }
    public static Bitmap drawableToBitmap(Drawable drawable){
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Non-opaque drawables get an alpha channel (ARGB_8888), while opaque ones use 16-bit
        // RGB_565. Intrinsic width and height must be positive, or createBitmap throws.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * 将Bitmap转换成字符串
     *
     * @param bitmap 要转换的bitmap
     * @return string string
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still
                // returns the PNG data; Base64.DEFAULT wraps the output with line breaks.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64 To Bitmap
     */
    public static Bitmap base64ToBitmap(String base64) {
        // Null or empty input yields null; malformed Base64 makes decode throw, and bytes that are
        // not an image make decodeByteArray return null.
        if (TextUtils.isEmpty(base64))
            return null;
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
