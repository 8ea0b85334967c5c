package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

/**
 * A music track chosen for a slideshow: its title and file path. Its length in ms is set by the
 * music screen but not read.
 */
public class MusicData {
    public String track_Title;
    private String track_data;

    public void setTrack_displayName(String displayName) {
        this.track_Title = displayName;
    }

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public void setTrack_duration(long track_duration) {
    }
}
