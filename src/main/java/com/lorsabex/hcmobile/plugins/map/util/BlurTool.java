package com.lorsabex.hcmobile.plugins.map.util;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap: each pixel becomes the mean of the pixels within radius, one pass along
 * the rows and one along the columns. Returns a new bitmap.
 */
public class BlurTool {

    /**
     * radius must not be negative, or n stays 0 in pass. A radius of 0 copies the bitmap
     * unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows first: step 1 walks along a row and lineStep w moves to the next one. Then columns,
        // with step w and lineStep 1, read from tmp back into pixels.
        pass(pixels, tmp, w, h, 1, w, radius);
        pass(tmp, pixels, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs `lines` lines of `len` pixels; step is the distance between neighbours, lineStep between lines. */
    private static void pass(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                // Near an edge the window is cut short and n counts only the pixels inside it.
                // With radius 2, i = 0 averages 3 pixels, not 5.
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // >>> keeps the alpha from picking up the sign bit.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel is an integer mean, rounded down. Each pixel reads up to 2 * radius
                // + 1 neighbours per pass.
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
