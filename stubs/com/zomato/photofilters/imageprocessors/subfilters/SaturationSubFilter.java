/*
 * Stand-in for the photo-filter library's saturation sub-filter: moves every colour away from
 * (level above 1) or towards (level below 1) its grey.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (c & 0xff000000)
                    | (ChannelTables.clamp(Math.round(grey + (r - grey) * level)) << 16)
                    | (ChannelTables.clamp(Math.round(grey + (g - grey) * level)) << 8)
                    | ChannelTables.clamp(Math.round(grey + (b - grey) * level));
        }
    }
}
