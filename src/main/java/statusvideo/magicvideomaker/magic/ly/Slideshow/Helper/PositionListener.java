/*
 * Callback notified with a single integer position when it changes.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

public interface PositionListener {
    public void onPositionChanged(int position);
}
