/*
 * Stand-in for GPUImage's base filter. Filters work in Java on 0..1 colour values; this base
 * filter leaves the colours as they are.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    /** Filters ARGB pixels in place; alpha is kept. */
    public void apply(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int y = 0; y < height; y++) {
            // Vertical position of the row's centre, 0 at the top and 1 at the bottom.
            float position = (y + 0.5f) / height;
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                rgb[0] = ((c >> 16) & 0xff) / 255f;
                rgb[1] = ((c >> 8) & 0xff) / 255f;
                rgb[2] = (c & 0xff) / 255f;
                filter(rgb, position);
                pixels[i] = (c & 0xff000000) | (toByte(rgb[0]) << 16) | (toByte(rgb[1]) << 8) | toByte(rgb[2]);
            }
        }
    }

    /** Changes one colour; y is the pixel's vertical position from 0 (top) to 1 (bottom). */
    protected void filter(float[] rgb, float y) {
    }

    private static int toByte(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
