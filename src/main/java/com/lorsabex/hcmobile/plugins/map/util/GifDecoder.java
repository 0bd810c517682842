/*
 * Decodes a GIF held fully in memory. read copies the stream into data and resets pos and frames.
 * decode then walks the blocks after the screen descriptor, holding each graphic control's
 * disposal and transparency until the next image uses them. Each image is LZW-decoded into palette
 * indices, and the previous frame's disposal is applied to one shared canvas. The indices are then
 * painted through the local or global table, and a copy of the canvas becomes the frame. Frames
 * are therefore whole composited images, not sub-rectangles.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads every frame of a GIF (87a/89a) into full-size bitmaps: LZW image data, global and local
 * colour tables, interlacing, transparency and the frame disposal methods.
 */
public class GifDecoder {
    private byte[] data;
    /**
     * Read cursor into data. u8 advances it by one, and every reader builds on u8.
     */
    private int pos;
    private int width, height;
    private final List<Bitmap> frames = new ArrayList<>();

    /** Reads the whole stream; frames read before a fault in the data are kept. */
    public void read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        data = out.toByteArray();
        pos = 0;
        frames.clear();
        try {
            // A read past the end of data throws ArrayIndexOutOfBoundsException from u8, or
            // IndexOutOfBoundsException from subBlocks' write. Both are caught below.
            decode();
        } catch (IndexOutOfBoundsException ignore) {
            // truncated file: keep the frames read so far
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        // An out-of-range index returns null rather than throwing.
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int u16() {
        // Little-endian: bytes 0x40 then 0x01 give 320.
        return u8() | (u8() << 8);
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Three bytes, red then green then blue, packed into an opaque ARGB colour.
            table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    private byte[] subBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        // Each sub-block is a length byte followed by that many bytes, and a zero length ends the
        // run. The pieces are joined into one array.
        while ((size = u8()) > 0) {
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    private void decode() {
        // Only the "GIF" signature and the 13-byte minimum (header plus screen descriptor) are
        // checked. Setting pos to 6 skips the version bytes.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return;
        }
        pos = 6;
        width = u16();
        height = u16();
        int packed = u8();
        int background = u8();
        u8(); // aspect ratio
        // The table size is 2 << n, read from the low three bits: n = 0 gives 2 entries and n = 7
        // gives 256.
        int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        // The canvas starts all 0, which is transparent black, and persists from frame to frame.
        int[] canvas = new int[width * height];
        int[] saved = null;
        int disposal = 0, transparent = -1;
        int[] last = null; // previous frame's rectangle: x, y, w, h, disposal
        while (pos < data.length) {
            int code = u8();
            // 0x3B is the trailer, 0x21 an extension and 0x2C an image descriptor. Any other byte
            // stops decoding and keeps the frames so far.
            if (code == 0x3B) {
                break;
            } else if (code == 0x21) {
                int label = u8();
                byte[] block = subBlocks();
                // Only the graphic control extension is used. Bits 2 to 4 of its first byte give
                // the disposal, bit 0 says whether block[3] is the transparent index, and other
                // extensions are read and dropped.
                if (label == 0xF9 && block.length >= 4) {
                    disposal = (block[0] >> 2) & 7;
                    transparent = (block[0] & 1) != 0 ? block[3] & 0xff : -1;
                }
            } else if (code == 0x2C) {
                int fx = u16(), fy = u16(), fw = u16(), fh = u16();
                int fpacked = u8();
                // A local table overrides the global one. With neither, table is null and the
                // frame repeats the canvas unchanged.
                int[] table = (fpacked & 0x80) != 0 ? colorTable(2 << (fpacked & 7)) : global;
                boolean interlaced = (fpacked & 0x40) != 0;
                int minCodeSize = u8();
                // Always yields fw * fh indices, padded with 0 when the data runs short.
                byte[] pixels = lzw(subBlocks(), minCodeSize, fw * fh);
                // The previous frame's disposal is applied before this frame is drawn. Method 2
                // fills that frame's rectangle with the background colour, or 0 when this frame
                // uses transparency, there is no global table, or the index is out of range.
                // Method 3 brings back the canvas saved before it.
                if (last != null) {
                    if (last[4] == 2) {
                        int bg = global != null && transparent < 0 && background < global.length ? global[background] : 0;
                        fill(canvas, last, bg);
                    } else if (last[4] == 3 && saved != null) {
                        canvas = saved;
                    }
                }
                // When this frame's disposal is 3, the canvas is copied before drawing so the next
                // frame can return to it.
                saved = disposal == 3 ? canvas.clone() : null;
                if (table != null) {
                    draw(canvas, pixels, table, fx, fy, fw, fh, interlaced, transparent);
                }
                // Cloned because later frames keep changing the canvas.
                frames.add(Bitmap.createBitmap(canvas.clone(), width, height, Bitmap.Config.ARGB_8888));
                last = new int[]{fx, fy, fw, fh, disposal};
                disposal = 0;
                transparent = -1;
            } else {
                break;
            }
        }
    }

    private void fill(int[] canvas, int[] rect, int color) {
        for (int y = rect[1]; y < Math.min(height, rect[1] + rect[3]); y++) {
            for (int x = rect[0]; x < Math.min(width, rect[0] + rect[2]); x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    private void draw(int[] canvas, byte[] pixels, int[] table, int fx, int fy, int fw, int fh, boolean interlaced, int transparent) {
        // rows maps the i-th decoded row to its row in the image. Interlaced data stores every 8th
        // row from 0, then every 8th from 4, every 4th from 2, and every 2nd from 1. For fh = 5
        // the order is 0, 4, 2, 1, 3.
        int[] rows = new int[fh];
        if (interlaced) {
            int r = 0;
            int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
            for (int[] pass : passes) {
                for (int y = pass[0]; y < fh; y += pass[1]) {
                    rows[r++] = y;
                }
            }
        } else {
            for (int y = 0; y < fh; y++) {
                rows[y] = y;
            }
        }
        for (int i = 0; i < fh; i++) {
            int y = fy + rows[i];
            // Rows below the canvas are skipped, and the loop condition stops columns past its
            // right edge.
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < fw && fx + x < width; x++) {
                int index = pixels[i * fw + x] & 0xff;
                // A transparent index leaves the canvas pixel as it was. An index past the table's
                // end is skipped.
                if (index != transparent && index < table.length) {
                    canvas[y * width + fx + x] = table[index];
                }
            }
        }
    }

    /** GIF's variable-width LZW; a short stream leaves the remaining pixels at index 0. */
    private static byte[] lzw(byte[] in, int minCodeSize, int count) {
        byte[] out = new byte[count];
        // With minCodeSize 2, clear is 4 and end is 5. The first new code is 6, and codes start 3
        // bits wide.
        int clear = 1 << minCodeSize, end = clear + 1;
        // The dictionary holds up to 4096 codes (12 bits). Each code keeps its prefix code, last
        // byte, first byte and string length, and the literal codes are set up below.
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] first = new byte[4096];
        int[] length = new int[4096];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
            first[i] = (byte) i;
            length[i] = 1;
        }
        int codeSize = minCodeSize + 1, next = end + 1, prev = -1;
        int bits = 0, acc = 0, o = 0;
        // Holds one string in reverse. The longest is 4096 bytes, plus one for the KwKwK byte.
        byte[] stack = new byte[4097];
        for (int b = 0; b < in.length && o < count; b++) {
            // Bytes are appended above the bits still pending, so codes are read least-significant
            // bit first.
            acc |= (in[b] & 0xff) << bits;
            bits += 8;
            while (bits >= codeSize && o < count) {
                int code = acc & ((1 << codeSize) - 1);
                acc >>>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    next = end + 1;
                    prev = -1;
                    continue;
                }
                if (code == end) {
                    return out;
                }
                int cur = code;
                if (prev >= 0 && code >= next) {
                    cur = prev; // the KwKwK case: prev's string plus its own first byte
                }
                // After a clear, the first code must already be in the table. An undefined one
                // ends decoding.
                if (prev < 0 && code >= next) {
                    return out;
                }
                int sp = 0;
                if (cur != code) {
                    stack[sp++] = first[prev];
                }
                // Walks the prefix chain from the last byte back to the first, stacking bytes, and
                // then pops them out in order.
                for (int c = cur; ; c = prefix[c]) {
                    stack[sp++] = suffix[c];
                    if (length[c] == 1) {
                        break;
                    }
                }
                while (sp > 0 && o < count) {
                    out[o++] = stack[--sp];
                }
                // The new entry is prev's string plus the first byte of the current string. Once
                // the table is full, nothing is added until the next clear.
                if (prev >= 0 && next < 4096) {
                    prefix[next] = prev;
                    suffix[next] = first[cur];
                    first[next] = first[prev];
                    length[next] = length[prev] + 1;
                    next++;
                    // The code width grows when next reaches 2^codeSize, to at most 12 bits. With
                    // codeSize 3, code 8 is the first that needs 4 bits.
                    if (next == (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                }
                prev = code;
            }
        }
        if (o < count) {
            Arrays.fill(out, o, count, (byte) 0);
        }
        return out;
    }
}
