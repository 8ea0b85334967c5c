/*
 * Stand-in for GPUImage's haze filter: takes away a white haze whose strength is distance + slope
 * * height, height running from 0 at the top to 1 at the bottom; a negative strength adds haze.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHazeFilter extends GPUImageFilter {
    private final float distance;
    private final float slope;

    public GPUImageHazeFilter(float distance, float slope) {
        this.distance = distance;
        this.slope = slope;
    }

    @Override
    protected void filter(float[] rgb, float y) {
        float haze = distance + slope * y;
        for (int k = 0; k < 3; k++) {
            rgb[k] = (rgb[k] - haze) / (1f - haze);
        }
    }
}
