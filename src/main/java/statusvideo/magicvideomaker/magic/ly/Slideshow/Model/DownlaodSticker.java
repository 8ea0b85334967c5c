package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

/**
 * Sticker store item, the sticker twin of DownlaodTheme. type is "data" or "ad".
 */
public class DownlaodSticker
{
    public String icon;
    public String name;
    public String type;
    public String zip;
    public int zipSize;

    public DownlaodSticker() {
    }

    public DownlaodSticker(final String name, final String icon, final String zip, final int zipSize) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
        this.zipSize = zipSize;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Without spaces: the name of the folder the pack is unzipped into.
     */
    public String getName() {
        return this.name.replaceAll(" ", "");
    }

    public String getType() {
        return this.type;
    }

    public String getZip() {
        return this.zip;
    }

    public int getZipSize() {
        return this.zipSize;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
