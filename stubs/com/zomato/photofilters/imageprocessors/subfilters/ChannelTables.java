/*
 * Part of the photo-filter library stand-in: applies a 256-entry table to each colour channel.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

final class ChannelTables {
    private ChannelTables() {
    }

    static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    static void apply(int[] pixels, int[] red, int[] green, int[] blue) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (red[(c >> 16) & 0xff] << 16) | (green[(c >> 8) & 0xff] << 8) | blue[c & 0xff];
        }
    }
}
