/*
 * Blurs a bitmap with a stack blur. Each colour channel is averaged over 2*radius+1 neighbours
 * with triangular weights (1, 2, ..., radius+1, ..., 2, 1). The blur runs first along rows into
 * separate r, g and b arrays, then along columns back into the pixel array. Sliding sums keep the
 * cost per pixel the same whatever the radius, and a lookup table turns each weighted sum into its
 * average. Edge pixels are repeated past the borders.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.graphics.Bitmap;

public class StackBlur
{
    /**
     * Blurs sentBitmap itself when canReuseInBitmap is true, so it must then be mutable for
     * setPixels; otherwise it blurs a mutable copy. Returns the blurred bitmap, or null when
     * radius is below 1.
     */
    public static Bitmap fastBlur(final Bitmap sentBitmap, final int radius, final boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        }
        else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }
        if (radius < 1) {
            return null;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        final int wm = w - 1;
        final int hm = h - 1;
        final int wh = w * h;
        final int div = radius + radius + 1;
        final int[] r = new int[wh];
        final int[] g = new int[wh];
        final int[] b = new int[wh];
        final int[] vmin = new int[Math.max(w, h)];
        // divsum ends as (radius+1)^2, the total of all weights. For radius 2 that is 3*3 = 9
        // (1+2+3+2+1), so dv[i] = i/9, and dv_len = 2304 covers the largest possible sum, 255*9.
        int divsum = div + 1 >> 1;
        divsum *= divsum;
        final int dv_len = 256 * divsum;
        final int[] dv = new int[dv_len];
        int i;
        for (i = 0; i < dv_len; ++i) {
            dv[i] = i / divsum;
        }
        // Ring buffer holding the div r, g, b samples currently in the window; the same buffer
        // serves both passes.
        final int[][] stack = new int[div][3];
        final int r2 = radius + 1;
        int yi = 0;
        int yw = 0;
        // Horizontal pass: blur each row into the r, g, b channel arrays
        for (int y = 0; y < h; ++y) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // Primes the window centred on column 0. Indices left of 0 are clamped to pixel 0, so
            // the edge pixel counts with weights 1..radius+1. outsum holds the left half including
            // the centre, insum the right half. Example for radius 1 with reds 0, 100, 200: 0*1 +
            // 0*2 + 100*1 = 100, and dv[100] = 25.
            for (i = -radius; i <= radius; ++i) {
                final int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                final int[] sir = stack[i + radius];
                sir[0] = (p & 0xFF0000) >> 16;
                sir[1] = (p & 0xFF00) >> 8;
                sir[2] = (p & 0xFF);
                final int rbs = r2 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
                else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            // Each step emits the average, then drops the left half's total from the sum. It swaps
            // the oldest stack entry for the pixel radius+1 to the right, clamped to the last
            // column, and adds the new right half. Finally it moves the new centre sample from
            // insum to outsum.
            for (i = 0; i < w; ++i) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                final int[] sir2 = stack[(stackpointer - radius + div) % div];
                routsum -= sir2[0];
                goutsum -= sir2[1];
                boutsum -= sir2[2];
                // The right-neighbour columns are the same for every row, so they are computed
                // once, during row 0, and cached in vmin.
                if (y == 0) {
                    vmin[i] = Math.min(i + radius + 1, wm);
                }
                final int p2 = pix[yw + vmin[i]];
                rinsum += (sir2[0] = (p2 & 0xFF0000) >> 16);
                ginsum += (sir2[1] = (p2 & 0xFF00) >> 8);
                binsum += (sir2[2] = (p2 & 0xFF));
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                final int[] sir3 = stack[stackpointer % div];
                routsum += sir3[0];
                goutsum += sir3[1];
                boutsum += sir3[2];
                rinsum -= sir3[0];
                ginsum -= sir3[1];
                binsum -= sir3[2];
                ++yi;
            }
            yw += w;
        }
        // Vertical pass: blur each column and write the result back into pix, keeping alpha
        for (int x = 0; x < w; ++x) {
            int rinsum2 = 0;
            int ginsum2 = 0;
            int binsum2 = 0;
            int routsum2 = 0;
            int goutsum2 = 0;
            int boutsum2 = 0;
            // yp starts radius rows above the top, and Math.max clamps those rows to row 0.
            // Stopping at hm keeps yp on the last row when the image is shorter than the window.
            int yp = -radius * w;
            int rsum2 = 0;
            int gsum2 = 0;
            int bsum2 = 0;
            for (int y2 = -radius; y2 <= radius; ++y2) {
                yi = Math.max(0, yp) + x;
                final int[] sir4 = stack[y2 + radius];
                sir4[0] = r[yi];
                sir4[1] = g[yi];
                sir4[2] = b[yi];
                final int rbs = r2 - Math.abs(y2);
                rsum2 += r[yi] * rbs;
                gsum2 += g[yi] * rbs;
                bsum2 += b[yi] * rbs;
                if (y2 > 0) {
                    rinsum2 += sir4[0];
                    ginsum2 += sir4[1];
                    binsum2 += sir4[2];
                }
                else {
                    routsum2 += sir4[0];
                    goutsum2 += sir4[1];
                    boutsum2 += sir4[2];
                }
                if (y2 < hm) {
                    yp += w;
                }
            }
            int stackpointer2 = radius;
            yi = x;
            for (int y2 = 0; y2 < h; ++y2) {
                // Keeps each pixel's original alpha and replaces only red, green and blue.
                pix[yi] = ((0xFF000000 & pix[yi]) | dv[rsum2] << 16 | dv[gsum2] << 8 | dv[bsum2]);
                rsum2 -= routsum2;
                gsum2 -= goutsum2;
                bsum2 -= boutsum2;
                final int[] sir5 = stack[(stackpointer2 - radius + div) % div];
                routsum2 -= sir5[0];
                goutsum2 -= sir5[1];
                boutsum2 -= sir5[2];
                // Same caching as in the row pass, here stored as row offsets (row * w). vmin is
                // sized max(w, h) so it fits both uses.
                if (x == 0) {
                    vmin[y2] = Math.min(y2 + r2, hm) * w;
                }
                final int p3 = x + vmin[y2];
                rinsum2 += (sir5[0] = r[p3]);
                ginsum2 += (sir5[1] = g[p3]);
                binsum2 += (sir5[2] = b[p3]);
                rsum2 += rinsum2;
                gsum2 += ginsum2;
                bsum2 += binsum2;
                stackpointer2 = (stackpointer2 + 1) % div;
                final int[] sir6 = stack[stackpointer2];
                routsum2 += sir6[0];
                goutsum2 += sir6[1];
                boutsum2 += sir6[2];
                rinsum2 -= sir6[0];
                ginsum2 -= sir6[1];
                binsum2 -= sir6[2];
                yi += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
