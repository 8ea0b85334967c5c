/*
 * Stand-in for GPUImage's posterize filter: each channel is rounded to one of 10 levels.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePosterizeFilter extends GPUImageFilter {
    private static final int LEVELS = 10;

    @Override
    protected void filter(float[] rgb, float y) {
        for (int k = 0; k < 3; k++) {
            rgb[k] = (float) Math.floor(rgb[k] * LEVELS + 0.5f) / LEVELS;
        }
    }
}
