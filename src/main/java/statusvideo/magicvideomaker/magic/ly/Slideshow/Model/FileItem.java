package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

import java.util.Date;

/**
 * One entry of the music folder browser: a folder, or an .mp3/.wav file.
 */
public class FileItem {
    private final String name;
    private final String pathFile;
    private final boolean file;
    private final boolean directory;

    // Date, selection, size and hidden flag are passed by the browser but not read.
    public FileItem(String name, String pathFile, String date, boolean file, boolean directory, boolean selected, long size, Date dateFile, boolean hidden) {
        this.name = name;
        this.pathFile = pathFile;
        this.file = file;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }
}
