package com.kk.poem.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Blurs the bitmap with a box of the given radius, one pass across and one down. A mutable
     * bitmap is blurred in place and returned; otherwise a blurred copy is returned.
     */
    public static Bitmap transform(Bitmap bitmap, int radius, boolean mutable) {
        Bitmap result = mutable ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // First pass runs along rows: neighbours are 1 apart and each row starts width further on.
        pixels = blur(pixels, width, height, radius, 1, width);
        // Second pass runs down the columns of the first pass's output: neighbours are width apart
        // and columns start 1 apart. Together the passes average a square of side 2 * radius + 1.
        pixels = blur(pixels, height, width, radius, width, 1);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along lines of the given
     * length; step is the distance between neighbours, lineStep between lines.
     */
    private static int[] blur(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so with radius 2 the pixel at i = 0 averages
                // only 3 values instead of 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[start + k * step];
                    // Unsigned shift, so an alpha of 0x80 or more is not sign-extended into a
                    // negative sum.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    count++;
                }
                // Integer division rounds each channel average down.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return out;
    }
}
