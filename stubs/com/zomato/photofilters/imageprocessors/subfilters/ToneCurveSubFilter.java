/*
 * Stand-in for the photo-filter library's tone curve sub-filter: maps levels through spline curves
 * (app.curve, the library's spline under another name), first the curve for all channels, then
 * one per channel. A null curve leaves its channels as they are.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

import app.curve.CurveLutBuilder;
import app.curve.CurvePoint;

public class ToneCurveSubFilter implements SubFilter {
    private final int[] red = new int[256];
    private final int[] green = new int[256];
    private final int[] blue = new int[256];

    public ToneCurveSubFilter(CurvePoint[] rgbKnots, CurvePoint[] redKnots, CurvePoint[] greenKnots, CurvePoint[] blueKnots) {
        int[] all = table(rgbKnots);
        int[] r = table(redKnots);
        int[] g = table(greenKnots);
        int[] b = table(blueKnots);
        for (int i = 0; i < 256; i++) {
            red[i] = r[all[i]];
            green[i] = g[all[i]];
            blue[i] = b[all[i]];
        }
    }

    private static int[] table(CurvePoint[] knots) {
        if (knots != null) {
            return CurveLutBuilder.buildCurveLut(knots);
        }
        int[] identity = new int[256];
        for (int i = 0; i < 256; i++) {
            identity[i] = i;
        }
        return identity;
    }

    @Override
    public void process(int[] pixels) {
        ChannelTables.apply(pixels, red, green, blue);
    }
}
