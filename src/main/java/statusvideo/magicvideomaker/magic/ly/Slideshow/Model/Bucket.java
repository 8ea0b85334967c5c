/*
 * Mutable holder for a bucket's path, name, first contained image path, size, selection flag and
 * date string. The single constructor sets all of them, and callers read or change them through
 * public fields.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

public class Bucket
{
    public boolean isselected;
    public String date;
    public String firstImageContainedPath;
    public String name;
    public String path;
    public int size;

    public Bucket(final String path, final String name, final String firstImageContainedPath, final int size, final boolean isselected, final String date) {
        this.path = path;
        this.name = name;
        this.firstImageContainedPath = firstImageContainedPath;
        this.size = size;
        this.isselected = isselected;
        this.date = date;
    }
}
