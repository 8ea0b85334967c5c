/*
 * Stand-in for GPUImage's RGB filter: scales each channel.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageRGBFilter extends GPUImageFilter {
    private final float red;
    private final float green;
    private final float blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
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
