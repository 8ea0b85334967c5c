/*
 * Stand-in for GPUImage's colour balance filter: adds the colour shift to the mid-tones, fully at
 * mid grey and fading out towards black and white. The shadow and highlight shifts are taken and
 * left unapplied.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageColorBalanceFilter extends GPUImageFilter {
    private float[] shift = {0f, 0f, 0f};

    public void setShowdows(float[] shadows) {
    }

    public void setMidtones(float[] shift) {
        this.shift = shift;
    }

    public void setHighlights(float[] highlights) {
    }

    @Override
    protected void filter(float[] rgb, float y) {
        float lightness = (Math.max(rgb[0], Math.max(rgb[1], rgb[2])) + Math.min(rgb[0], Math.min(rgb[1], rgb[2]))) / 2f;
        float weight = 1f - Math.abs(2f * lightness - 1f);
        for (int k = 0; k < 3; k++) {
            rgb[k] += shift[k] * weight;
        }
    }
}
