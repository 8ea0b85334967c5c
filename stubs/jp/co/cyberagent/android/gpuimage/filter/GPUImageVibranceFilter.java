/*
 * Stand-in for GPUImage's vibrance filter: changes saturation by vibrance, most for the colours
 * that are least saturated.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageVibranceFilter extends GPUImageFilter {
    private final float vibrance;

    public GPUImageVibranceFilter(float vibrance) {
        this.vibrance = vibrance;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        float max = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float min = Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
        float factor = 1f + vibrance * (1f - (max - min));
        float luminance = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2];
        for (int k = 0; k < 3; k++) {
            rgb[k] = luminance + (rgb[k] - luminance) * factor;
        }
    }
}
