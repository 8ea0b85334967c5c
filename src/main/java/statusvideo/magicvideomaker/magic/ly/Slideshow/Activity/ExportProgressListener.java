package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

/**
 * Converts FFmpeg statistics into a percentage of the source video's duration, and re-reads that
 * duration on every callback.
 */
class ExportProgressListener implements StatisticsCallback {
    final ExportTask task;

    ExportProgressListener(final ExportTask task) {
        super();
        this.task = task;
    }

    @Override
    public void apply(final Statistics statistics) {
        int totalDuration = (int) task.activity.getVideoDurationSeconds(task.videoPath) * 1000;
        // An unreadable duration gives 0, and then no percentage is shown.
        if (totalDuration == 0) {
            return;
        }
        // Example: a 20 s source gives 20000, so a getTime() of 5000 is 25 %.
        final int percent = statistics.getTime() * 100 / totalDuration;
        if (percent <= 100) {
            task.activity.runOnUiThread(new ExportProgressUpdater(this, percent));
        }
    }
}
