package statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers;

/**
 * One sticker placed on an editor: its view and its index in AppUtils.stickerItems.
 */
public class StickerItem {
    public final ClgSingleFingerView view;
    public final int index;

    public StickerItem(ClgSingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
