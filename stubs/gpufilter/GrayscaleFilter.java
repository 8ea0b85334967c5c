/*
 * Stand-in for GPUImage's grayscale filter, under the name the app imports: every channel becomes
 * the luminance.
 */
package gpufilter;

public class GrayscaleFilter extends GpuFilter {
    @Override
    protected void filter(float[] rgb, float y) {
        float luminance = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2];
        rgb[0] = luminance;
        rgb[1] = luminance;
        rgb[2] = luminance;
    }
}
