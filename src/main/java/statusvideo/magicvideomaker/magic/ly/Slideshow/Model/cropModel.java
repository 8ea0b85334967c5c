package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

/**
 * A crop ratio x:y in the ratio strip; id is its place in the list.
 */
public class cropModel {
    private final int id;
    private final int x;
    private final int y;

    public cropModel(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
