/*
 * Lets the user trim an audio file. onCreate reads the track length in whole seconds and sizes
 * both seek bars to it. Any bar movement goes through showRange, which refreshes the two time
 * labels and the waveform's highlighted span. Done calls cutAudio, which runs FFmpeg off the main
 * thread. Its callback comes back to the UI thread before it touches the app's music data or
 * finishes the screen.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.MusicData;

/**
 * The audio trimmer: the track in extra "pos" is cut from the start to the end the user sets
 * (whole seconds) into .temp_audio/Video_music.mp3, the file the editors play; the app's music data
 * then names that file and the track's "name", and the screen returns "result" = true.
 */
public class Crop_cutteraudio_activity extends AppCompatActivity {
    private String audioPath;
    private int durationSeconds;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private WaveformView waveformView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crop_audio);
        audioPath = getIntent().getStringExtra("pos");
        ((TextView) findViewById(R.id.txt_audio_name)).setText(getIntent().getStringExtra("name"));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            // The duration metadata is in milliseconds, and integer division drops the remainder,
            // so 185,700 ms becomes 185. If the source or the parse fails, durationSeconds stays
            // 0.
            durationSeconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        waveformView = findViewById(R.id.waveform);
        startText = findViewById(R.id.txt_start);
        endText = findViewById(R.id.txt_end);
        startBar = findViewById(R.id.seek_start);
        endBar = findViewById(R.id.seek_end);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // Both bars share the same 0..duration scale. The end bar starts at the maximum, so the
        // first selection is the whole track. With a duration of 0 both bars sit at 0, and Done
        // only shows the empty-range toast.
        startBar.setMax(durationSeconds);
        endBar.setMax(durationSeconds);
        endBar.setProgress(durationSeconds);
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        showRange();
        findViewById(R.id.img_crop_back).setOnClickListener(view -> finish());
        findViewById(R.id.txt_crop_done).setOnClickListener(view -> cutAudio());
    }

    private void showRange() {
        startText.setText(AppUtils.formatTime(startBar.getProgress()));
        endText.setText(AppUtils.formatTime(endBar.getProgress()));
        // The guard avoids dividing by zero. With start 30 and end 90 of a 120-second track, the
        // view gets 0.25 and 0.75.
        if (durationSeconds > 0) {
            waveformView.setRange(startBar.getProgress() / (float) durationSeconds, endBar.getProgress() / (float) durationSeconds);
        }
    }

    private void cutAudio() {
        int start = startBar.getProgress();
        int length = endBar.getProgress() - start;
        // The two bars move independently, so the end can be dragged to or below the start. A zero
        // or negative length is refused here, before any file is touched.
        if (length <= 0) {
            Toast.makeText(this, R.string.audio_crop_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        File audioDir = new File(StorageHelper.magicDir, ".temp_audio");
        audioDir.mkdirs();
        File output = new File(audioDir, "Video_music.mp3");
        // -y overwrites the previous Video_music.mp3. -ss placed before -i seeks the input, -t
        // gives the length, and -vn drops any video or cover-art stream. Start 30 and end 90
        // produce "-ss 30 -t 60".
        String[] command = {"-y", "-ss", String.valueOf(start), "-t", String.valueOf(length), "-i", audioPath,
                "-vn", "-acodec", "libmp3lame", output.getAbsolutePath()};
        // FFmpeg reports on its own thread, so the result handling is posted to the UI thread,
        // where views, toasts and finish() must run.
        FFmpeg.executeAsync(command, (executionId, returnCode) -> runOnUiThread(() -> {
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                // A fresh MusicData replaces whatever the application held before, so later
                // screens see only the trimmed file.
                MusicData musicData = new MusicData();
                musicData.setTrack_displayName(getIntent().getStringExtra("name"));
                musicData.setTrack_data(output.getAbsolutePath());
                MyApplication.getInstance().setMusicData(musicData);
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, R.string.audio_crop_failed, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
