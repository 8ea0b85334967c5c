package statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers;

/**
 * One sticker placed on an editor: its view. The index in AppUtils.stickerItems is passed by the
 * editors but not read.
 */
public class StickerItem {
    public final ClgSingleFingerView view;

    public StickerItem(ClgSingleFingerView view, int index) {
        this.view = view;
    }
}
