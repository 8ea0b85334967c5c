/*
 * Stand-in for GPUImage's RGB filter, under the name the app imports: scales each channel.
 */
package gpufilter;

public class RgbFilter extends GpuFilter {
    private final float red;
    private final float green;
    private final float blue;

    public RgbFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        rgb[0] *= red;
        rgb[1] *= green;
        rgb[2] *= blue;
    }
}
