/*
 * Stand-in for GPUImage's lookup filter, under the name the app imports: mixes each colour with
 * its looked-up colour by intensity. The app gives no lookup image, and the GPU reads a missing
 * image as black, so the looked-up colour is black here too (a negative intensity brightens).
 */
package gpufilter;

public class LookupFilter extends GpuFilter {
    private final float intensity;

    public LookupFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        for (int k = 0; k < 3; k++) {
            rgb[k] += (0f - rgb[k]) * intensity;
        }
    }
}
