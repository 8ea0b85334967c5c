package category;

/**
 * A template category of the feed: its server id, name, icon, colour and background.
 */
public class CategoryItem {
    public String id;
    public String name;
    public int iconResId;
    public int color;
    public int backgroundResId;

    public CategoryItem(String id, String name, int iconResId, int color, int backgroundResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
        this.color = color;
        this.backgroundResId = backgroundResId;
    }
}
