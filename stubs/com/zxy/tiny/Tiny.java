package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.common.FileResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the zxy Tiny image compressor (not served here), the calls the app makes only:
 * source(File).asFile().withOptions(options).compressSync() writes the image as a JPEG, in a new
 * file beside the source, at the best quality that keeps it within options.size KB; the work is
 * Bitmap.compress's.
 */
public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public FileCompressEngine source(File file) {
        return new FileCompressEngine(file);
    }

    public static class FileCompressOptions {
        /** The largest size of the output, in KB; 0 or less for no limit. */
        public float size;
    }

    public static class FileCompressEngine {
        private final File source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressEngine(File source) {
            this.source = source;
        }

        public FileCompressEngine asFile() {
            return this;
        }

        public FileCompressEngine withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public FileResult compressSync() {
            FileResult result = new FileResult();
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (bitmap == null) {
                return result;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int quality = 90; quality > 0; quality -= 10) {
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                if (options.size <= 0 || bytes.size() <= options.size * 1024) {
                    break;
                }
            }
            File out = new File(source.getParentFile(), "tiny-" + System.nanoTime() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bytes.writeTo(stream);
                result.success = true;
                result.outfile = out.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
