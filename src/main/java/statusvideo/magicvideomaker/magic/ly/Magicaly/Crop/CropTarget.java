package statusvideo.magicvideomaker.magic.ly.Magicaly.Crop;

import java.io.Serializable;

/**
 * Holds one output image's pixel size and file name. CropActivity sizes the blur layout from width
 * and height and saves under the file name. Values are set only in the constructor.
 */
public class CropTarget implements Serializable {

    private int height;
    private String fileName;
    private int width;

    public CropTarget(int height, String fileName, int width) {
        this.height = height;
        this.fileName = fileName;
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getWidth() {
        return this.width;
    }
}
