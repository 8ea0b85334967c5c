package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

/**
 * A sticker category in the editors' strip: the path of its thumb.png and whether it is chosen.
 */
public class StickerCategoryModel {
    private final String path;
    private boolean selected;

    public StickerCategoryModel(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
