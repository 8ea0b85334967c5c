/*
 * Stand-in for the photo-filter library's preset pack, under the name the app imports
 * (presets.PresetFilters): sixteen looks built from the stand-in's sub-filters.
 */
package presets;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;

import app.curve.CurvePoint;

public class PresetFilters {

    /** Knots from x, y pairs on the 0..255 grid. */
    private static CurvePoint[] knots(float... xy) {
        CurvePoint[] points = new CurvePoint[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new CurvePoint(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    private static Filter filter(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }

    private static ToneCurveSubFilter rgbCurve(float... xy) {
        return new ToneCurveSubFilter(knots(xy), null, null, null);
    }

    /** Lifted shadows, softer contrast. */
    public static Filter getFirstPreset(Context context) {
        return filter(rgbCurve(0, 40, 128, 150, 255, 245), new SaturationSubFilter(1.1f));
    }

    /** Warm. */
    public static Filter getSecondPreset(Context context) {
        return filter(new ColorOverlaySubFilter(40, 0.6f, 0.3f, -0.4f), new ContrastSubFilter(1.1f));
    }

    /** Cool. */
    public static Filter getThirdPreset(Context context) {
        return filter(new ColorOverlaySubFilter(40, -0.3f, 0.1f, 0.6f), new BrightnessSubFilter(10));
    }

    /** Strong contrast S-curve. */
    public static Filter getFourthPreset(Context context) {
        return filter(rgbCurve(0, 0, 64, 40, 192, 215, 255, 255), new SaturationSubFilter(1.3f));
    }

    /** Faded film: raised blacks, lowered whites, less colour. */
    public static Filter getFifthPreset(Context context) {
        return filter(rgbCurve(0, 60, 255, 210), new SaturationSubFilter(0.7f));
    }

    /** Cross-processed: red and blue curves pulled apart. */
    public static Filter getSixthPreset(Context context) {
        return filter(new ToneCurveSubFilter(null, knots(0, 0, 128, 150, 255, 255), null, knots(0, 40, 128, 110, 255, 220)));
    }

    /** Bright and airy. */
    public static Filter getSeventhPreset(Context context) {
        return filter(new BrightnessSubFilter(30), new ContrastSubFilter(0.9f), new SaturationSubFilter(1.1f));
    }

    /** Dark and moody. */
    public static Filter getEighthPreset(Context context) {
        return filter(rgbCurve(0, 0, 128, 100, 255, 230), new SaturationSubFilter(0.8f));
    }

    /** Green tint. */
    public static Filter getNinthPreset(Context context) {
        return filter(new ToneCurveSubFilter(null, null, knots(0, 20, 128, 145, 255, 255), null));
    }

    /** Magenta tint. */
    public static Filter getTenthPreset(Context context) {
        return filter(new ColorOverlaySubFilter(30, 0.5f, -0.3f, 0.5f));
    }

    /** Vivid. */
    public static Filter getEleventhPreset(Context context) {
        return filter(new SaturationSubFilter(1.6f), new ContrastSubFilter(1.15f));
    }

    /** Black and white with contrast. */
    public static Filter getTwelfthPreset(Context context) {
        return filter(new SaturationSubFilter(0f), new ContrastSubFilter(1.3f));
    }

    /** Golden hour: warm highlights, blue shadows. */
    public static Filter getThirteenthPreset(Context context) {
        return filter(new ToneCurveSubFilter(null, knots(0, 0, 192, 215, 255, 255), null, knots(0, 30, 192, 170, 255, 235)));
    }

    /** Matte. */
    public static Filter getFourteenthPreset(Context context) {
        return filter(rgbCurve(0, 35, 64, 70, 192, 190, 255, 235));
    }

    /** Punchy reds. */
    public static Filter getFifteenthPreset(Context context) {
        return filter(new ToneCurveSubFilter(null, knots(0, 0, 128, 160, 255, 255), null, null), new ContrastSubFilter(1.1f));
    }

    /** Sepia-like: no colour, then a brown overlay. */
    public static Filter getSixteenthPreset(Context context) {
        return filter(new SaturationSubFilter(0f), new ColorOverlaySubFilter(40, 0.8f, 0.4f, -0.2f));
    }
}
