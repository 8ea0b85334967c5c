/*
 * Immutable pair of a segment's display name and the path it stands for; both are set once in the
 * constructor and only read back.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

/**
 * One segment of the folder browser's path trail.
 */
public class BreadcrumbItem {
    private final String name;
    private final String path;

    public BreadcrumbItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
