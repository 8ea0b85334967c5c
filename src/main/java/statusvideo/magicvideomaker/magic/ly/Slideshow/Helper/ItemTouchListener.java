/*
 * Receives SwipeCallback's moves, swipes and gesture ends by adapter position.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

public interface ItemTouchListener {
    boolean onItemMoved(int oldPosition, int newPosition);
    void onItemSwiped(int position);
    void onClearView();
}
