package statusvideo.magicvideomaker.magic.ly.Common.Model;

/**
 * One row of My Creations: a file name in the creations folder, or an ad slot.
 */
public class ModelGallery {
    private final String filePath;
    private final boolean selected;
    private final boolean isAd;

    public ModelGallery(String filePath, boolean selected, boolean isAd) {
        this.filePath = filePath;
        this.selected = selected;
        this.isAd = isAd;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAd() {
        return isAd;
    }
}
