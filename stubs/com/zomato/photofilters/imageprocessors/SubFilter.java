/*
 * Stand-in for the photo-filter library's SubFilter: one step of a Filter, working on ARGB pixels.
 */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes the pixels in place; alpha is kept. */
    void process(int[] pixels);
}
