/*
 * Stand-in for the photo-filter library's contrast sub-filter: stretches every channel away from
 * mid grey by the factor contrast (1 leaves it as it is).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final int[] table = new int[256];

    public ContrastSubFilter(float contrast) {
        for (int i = 0; i < 256; i++) {
            table[i] = ChannelTables.clamp(Math.round((i - 128) * contrast + 128));
        }
    }

    @Override
    public void process(int[] pixels) {
        ChannelTables.apply(pixels, table, table, table);
    }
}
