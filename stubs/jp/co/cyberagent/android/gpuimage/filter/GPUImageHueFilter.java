/*
 * Stand-in for GPUImage's hue filter: turns the hue by the given degrees, keeping luma, in YIQ
 * space.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {
    private final float cos;
    private final float sin;

    public GPUImageHueFilter(float hueDegrees) {
        double radians = Math.toRadians(hueDegrees);
        cos = (float) Math.cos(radians);
        sin = (float) Math.sin(radians);
    }

    @Override
    protected void filter(float[] rgb, float y) {
        float luma = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        float i = 0.596f * rgb[0] - 0.274f * rgb[1] - 0.322f * rgb[2];
        float q = 0.211f * rgb[0] - 0.523f * rgb[1] + 0.312f * rgb[2];
        // This stub turns the I,Q angle forward by the degrees, while GPUImage's shader subtracts
        // the angle, turning the hue the other way.
        float i2 = i * cos - q * sin;
        float q2 = i * sin + q * cos;
        rgb[0] = luma + 0.956f * i2 + 0.621f * q2;
        rgb[1] = luma - 0.272f * i2 - 0.647f * q2;
        rgb[2] = luma - 1.106f * i2 + 1.703f * q2;
    }
}
