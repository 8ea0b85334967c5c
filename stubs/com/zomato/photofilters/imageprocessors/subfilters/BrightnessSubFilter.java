/*
 * Stand-in for the photo-filter library's brightness sub-filter: adds brightness (-255..255) to
 * every channel.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int[] table = new int[256];

    public BrightnessSubFilter(int brightness) {
        for (int i = 0; i < 256; i++) {
            table[i] = ChannelTables.clamp(i + brightness);
        }
    }

    @Override
    public void process(int[] pixels) {
        ChannelTables.apply(pixels, table, table, table);
    }
}
