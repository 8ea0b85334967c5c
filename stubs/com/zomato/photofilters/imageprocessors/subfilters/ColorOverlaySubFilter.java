/*
 * Stand-in for the photo-filter library's colour overlay sub-filter: adds depth times each
 * channel's factor to that channel.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int[] red = new int[256];
    private final int[] green = new int[256];
    private final int[] blue = new int[256];

    public ColorOverlaySubFilter(int depth, float redFactor, float greenFactor, float blueFactor) {
        for (int i = 0; i < 256; i++) {
            red[i] = ChannelTables.clamp(Math.round(i + depth * redFactor));
            green[i] = ChannelTables.clamp(Math.round(i + depth * greenFactor));
            blue[i] = ChannelTables.clamp(Math.round(i + depth * blueFactor));
        }
    }

    @Override
    public void process(int[] pixels) {
        ChannelTables.apply(pixels, red, green, blue);
    }
}
