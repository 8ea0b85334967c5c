/*
 * Stand-in for GPUImage's gamma filter: each channel is raised to the power gamma.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGammaFilter extends GPUImageFilter {
    private final float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        for (int k = 0; k < 3; k++) {
            rgb[k] = (float) Math.pow(rgb[k], gamma);
        }
    }
}
