package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

/**
 * SwipeCallback calls these on holders implementing it, at gesture start and end.
 */
public interface TouchViewHolder {
    void onItemSelected();
    void onItemClear();
}
