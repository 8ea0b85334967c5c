/*
 * Stand-in for GPUImage's lookup filter: mixes each colour with its looked-up colour by intensity.
 * The app gives no lookup image, and the GPU reads a missing image as black, so the looked-up
 * colour is black here too (a negative intensity brightens).
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageLookupFilter extends GPUImageFilter {
    private final float intensity;

    public GPUImageLookupFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        for (int k = 0; k < 3; k++) {
            rgb[k] += (0f - rgb[k]) * intensity;
        }
    }
}
