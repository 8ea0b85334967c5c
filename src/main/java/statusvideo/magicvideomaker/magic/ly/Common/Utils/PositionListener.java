/*
 * Declares a one-method callback through which a position, as an int, is reported to a listener.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

public interface PositionListener {
    void onPositionChanged(int position);
}
