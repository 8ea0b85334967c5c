/*
 * Stand-in for the photo-filter library's thumbnail manager, under the name the app imports
 * (thumbs.ThumbnailCache). The app builds its own thumbnails and only clears the library's list
 * first; this stand-in keeps no thumbnails, so there is nothing to clear.
 */
package thumbs;

public class ThumbnailCache {
    public static void clear() {
    }
}
