/*
 * Holds a downloadable theme's name, icon, zip reference and zip size, with plain getters and
 * setters. The type field is set only through setType, since neither constructor assigns it.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

public class DownlaodTheme
{
    public String icon;
    public String name;
    public String type;
    public String zip;
    public int zipSize;

    public DownlaodTheme() {
    }

    public DownlaodTheme(final String name, final String icon, final String zip, final int zipSize) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
        this.zipSize = zipSize;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Returns the name with every space removed, so "Pink Love" comes back as "PinkLove". A null
     * name throws NullPointerException here.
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

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setZip(final String zip) {
        this.zip = zip;
    }

    public void setZipSize(final int zipSize) {
        this.zipSize = zipSize;
    }
}
