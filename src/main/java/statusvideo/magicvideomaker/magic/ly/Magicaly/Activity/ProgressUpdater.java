package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

// Shows the given percentage on the creating screen's progress ring and text
class ProgressUpdater implements Runnable {
    /**
     * progress is shown as given; 42 becomes "42%" and is also passed to setPercent.
     */
    ProgressUpdater(VideoCreatingActivity.ProgressListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.activity.progressRing.setPercent(this.progress);
        listener.activity.progressText.setText(this.progress + "%");
    }

    final VideoCreatingActivity.ProgressListener listener;
    final int progress;
}
