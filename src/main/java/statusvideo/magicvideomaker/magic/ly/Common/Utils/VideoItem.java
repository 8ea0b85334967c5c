/*
 * Holds one media file path and a boxed selection flag that starts false; because the flag is a
 * Boolean, a null value can be set.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

public class VideoItem {
    String path;
    Boolean selected = false;

    public String getPath() {
        return path;
    }
    public void setDateAdded(String date) {
        // The date is not stored.
    }
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public Boolean getSelected() {
        return selected;
    }
}
