/*
 * Carries one percentage, computed on the FFmpeg thread by ExportProgressListener, onto the UI
 * thread, where it sets the save dialog's status text and its seek bar to that value.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.widget.SeekBar;

import statusvideo.magicvideomaker.magic.ly.R;

class ExportProgressUpdater implements Runnable {
    final int percent;
    final ExportProgressListener listener;

    ExportProgressUpdater(final ExportProgressListener listener, final int percent) {
        super();
        this.listener = listener;
        this.percent = percent;
    }

    @Override
    public void run() {
        listener.task.activity.progressText.setText("In Progress Please Wait ..." + percent + " %");
        ((SeekBar) listener.task.activity.saveDialog.findViewById(R.id.seekbarProgress))
                .setProgress(percent);
    }
}
