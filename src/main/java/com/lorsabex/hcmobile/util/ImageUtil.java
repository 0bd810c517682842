package com.lorsabex.hcmobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Decodes images scaled down to a size.
 */
public class ImageUtil {

    /**
     * The image of the file scaled to fit width x height, null when it cannot be decoded.
     */
    public static Bitmap getBitmap(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels. Sizes of zero or less mean
        // the file is no decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles only while the decoded size stays at least the target. 4000x3000 into
        // 1000x1000 gives 2, and the image decodes at about 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // The scale fits both sides: 2000x1500 into 1000x1000 is 0.5, giving 1000x750. An image
        // already within bounds is returned as decoded.
        float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A JPEG copy of the image scaled to fit maxWidth x maxHeight, in the cache; null when it cannot
     * be decoded or written.
     */
    public static File scaleBitMap(Context context, File src, int maxWidth, int maxHeight) {
        Bitmap bitmap = getBitmap(src, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // The name hashes the path and modification time and adds the bounds. So an edited file or
        // another size gets its own copy.
        File target = FileUtil.getRandomFilePath(context, Util.hashKey(src.getAbsolutePath() + src.lastModified()) + "_" + maxWidth + "x" + maxHeight, "jpg", false);
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target;
        } catch (Exception e) {
            return null;
        }
    }
}
