package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

/**
 * A music track chosen for a slideshow: its title, file path and length in ms.
 */
public class MusicData {
    public String track_Title;
    private String track_data;
    private long track_duration;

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
        this.track_duration = track_duration;
    }
}
