package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Runs a prepared FFmpeg argument array on a background thread. On a zero return it closes the
 * dialog, loads the theme slideshow and plays tempVideoPath; on any other it closes the dialog and
 * says so. Progress is reported through ExportProgressListener.
 */
class ExportTask implements Runnable {
    final VideoActivity activity;
    final String videoPath;
    final String[] command;

    ExportTask(final VideoActivity activity, final String videoPath, final String[] command) {
        super();
        this.activity = activity;
        this.videoPath = videoPath;
        this.command = command;
    }

    @Override
    public void run() {
        Config.resetStatistics();
        Config.enableStatisticsCallback(new ExportProgressListener(this));
        if (FFmpeg.execute(this.command) == 0) {
            ExportTask.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExportTask.this.activity.saveDialog.dismiss();
                    ExportTask.this.activity.loadPreviewFrames();
                    ExportTask.this.activity.setVideoSource(ExportTask.this.activity.tempVideoPath);
                    ExportTask.this.activity.progressText.setText("");
                }
            });
        } else {
            ExportTask.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExportTask.this.activity.saveDialog.dismiss();
                    Toast.makeText(ExportTask.this.activity, R.string.create_export_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
