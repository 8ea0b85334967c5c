package category;

/**
 * A template category of the feed: its server id, name and icon. The colour and background are
 * passed by the category list but not read.
 */
public class CategoryItem {
    public String id;
    public String name;
    public int iconResId;

    public CategoryItem(String id, String name, int iconResId, int color, int backgroundResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }
}
