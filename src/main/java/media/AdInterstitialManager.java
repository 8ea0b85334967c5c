/*
 * Provides one player for the whole process, built by getInstance. load replaces any earlier track
 * and prepares it synchronously, then the set methods attach views; setSeekBar and setRightPointer
 * read the duration, so they need a loaded track. play starts playback and the progress runnable.
 * pause and completion only swap the buttons, while stop also releases the player.
 */
package media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;

/**
 * The music screens' one audio player (despite its name): plays a track with play/pause buttons,
 * a seek bar and elapsed/total time labels.
 */
public class AdInterstitialManager {
    private static AdInterstitialManager instance;
    /**
     * Bound to the main looper, so the progress runnable updates views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView leftPointer;
    private TextView rightPointer;

    /**
     * Copies the position in ms to the seek bar and in seconds to the left label. It reschedules
     * itself only while playing, so after pause or completion it runs once more and stops until
     * play posts it again.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            int position = player.getCurrentPosition();
            if (seekBar != null) {
                seekBar.setProgress(position);
            }
            if (leftPointer != null) {
                leftPointer.setText(AppUtils.formatTime(position / 1000));
            }
            if (player.isPlaying()) {
                // Schedules the next update 200 ms later, about five per second.
                handler.postDelayed(this, 200);
            }
        }
    };

    public static AdInterstitialManager getInstance() {
        if (instance == null) {
            instance = new AdInterstitialManager();
        }
        return instance;
    }

    public void load(Context context, Uri uri) throws Exception {
        // Cancels pending updates and releases the previous player before the new one replaces it.
        stop();
        player = new MediaPlayer();
        player.setDataSource(context, uri);
        // prepare blocks the calling thread until the source is ready, and its exceptions
        // propagate out of load.
        player.prepare();
        player.setOnCompletionListener(mp -> showPlaying(false));
    }

    public void setPlayButton(ImageView view) {
        playButton = view;
        playButton.setOnClickListener(v -> play());
    }

    public void setPauseButton(ImageView view) {
        pauseButton = view;
        pauseButton.setOnClickListener(v -> pause());
    }

    public void setSeekBar(SeekBar bar) {
        seekBar = bar;
        // The range is in milliseconds, matching the getCurrentPosition values the runnable
        // writes.
        seekBar.setMax(player.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so the runnable's own setProgress calls do not feed back
                // into seekTo.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setLeftPointer(TextView view) {
        leftPointer = view;
        leftPointer.setText(AppUtils.formatTime(0));
    }

    public void setRightPointer(TextView view) {
        rightPointer = view;
        rightPointer.setText(AppUtils.formatTime(player.getDuration() / 1000));
    }

    public void play() {
        if (player != null) {
            player.start();
            showPlaying(true);
            handler.post(progress);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        showPlaying(false);
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        // Buttons are swapped only once both are attached: playing shows pause, otherwise play.
        if (playButton != null && pauseButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
