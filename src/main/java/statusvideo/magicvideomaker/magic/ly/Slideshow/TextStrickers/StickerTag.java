package statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers;

/**
 * Tag set on each sticker view. Its index in AppUtils.stickerItems and its text ("" for images)
 * are passed by the editors but not read.
 */
public class StickerTag {
    public StickerTag(int index, String text) {
    }
}
