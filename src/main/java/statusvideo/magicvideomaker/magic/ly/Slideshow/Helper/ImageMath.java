package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * State of the mask transitions (effects 19 and above of MultiplePhotosActivity). A mask is
 * drawn for progress 0 to frameCount - 1 and covers the whole frame at progress = steps.
 */
public class ImageMath {
    /**
     * 400 divides by it evenly, so the mosaic cells and the leaf and strip widths fill the frame.
     */
    public static int steps = 20;
    /**
     * Frames per transition. It may not exceed the rows of mosaicGrid, because every mosaic call
     * marks one more cell in each column.
     */
    public static int frameCount = steps;
    public static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One column per mosaic column and one row per cell; 1 marks a cell that is already shown.
     */
    public static int[][] mosaicGrid = new int[steps][steps];
    public static Random random = new Random();

    static {
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Starts a new transition: every mosaic cell is hidden again.
     */
    public static void advance() {
        mosaicGrid = new int[steps][steps];
    }

    /**
     * Length of the diagonal of a width by height box.
     */
    public static float diagonal(int width, int height) {
        return (float) Math.hypot(width, height);
    }
}
