package statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers;

/**
 * Tag set on each sticker view: its index in AppUtils.stickerItems and its text ("" for images).
 */
public class StickerTag {
    public final int index;
    public final String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
