package com.bravadex.android.blur.builder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravadex.android.blur.blur.EBlurAlgorithm;

/**
 * Blurs bitmaps in plain Java: the RS_BOX_5x5 algorithm runs a 5x5 box filter (two passes of a
 * 5-wide running average, across and down) once per unit of radius, which approaches a Gaussian
 * blur. Edges repeat their outermost pixels.
 */
public class BlurBuilder {

    private static final int BOX_HALF = 2;

    private final Context context;

    public BlurBuilder(Context context) {
        this.context = context;
    }

    /**
     * @return a new mutable bitmap; the source is left as it is
     */
    public Bitmap blur(Bitmap source, int radius, EBlurAlgorithm algorithm) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < Math.max(1, radius); pass++) {
            boxPass(pixels, buffer, width, height, 1, width);
            boxPass(buffer, pixels, height, width, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each line of count pixels (step apart; lines lineStep apart) over a window of
     * 2 * BOX_HALF + 1, from in to out.
     */
    private static void boxPass(int[] in, int[] out, int count, int lines, int step, int lineStep) {
        int window = 2 * BOX_HALF + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -BOX_HALF; i <= BOX_HALF; i++) {
                int p = in[base + clamp(i, count) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < count; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[base + clamp(i - BOX_HALF, count) * step];
                int entering = in[base + clamp(i + BOX_HALF + 1, count) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
