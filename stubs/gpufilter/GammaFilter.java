/*
 * Stand-in for GPUImage's gamma filter, under the name the app imports: each channel is raised to
 * the power gamma.
 */
package gpufilter;

public class GammaFilter extends GpuFilter {
    private final float gamma;

    public GammaFilter(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        for (int k = 0; k < 3; k++) {
            rgb[k] = (float) Math.pow(rgb[k], gamma);
        }
    }
}
