package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

/**
 * A crop ratio x:y in the ratio strip. The id, its place in the list, is passed but not read.
 */
public class cropModel {
    private final int x;
    private final int y;

    public cropModel(int id, int x, int y) {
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
