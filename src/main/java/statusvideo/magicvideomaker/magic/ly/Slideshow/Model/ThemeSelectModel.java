/*
 * Pairs a name with a selection flag that starts false. The name is package-visible with no
 * getter.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

public class ThemeSelectModel
{
    boolean selected;
    String name;

    public ThemeSelectModel(final String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
}
