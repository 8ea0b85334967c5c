/*
 * Lists device audio tracks that fit a requested length, lets the user play, pause and
 * trim-preview them, and returns one track with a start time to the caller. onCreate reads the
 * minimum length from the launching intent and starts AudioLoadTask, which queries the media store
 * off the UI thread and fills audioList before onPostExecute builds the adapter. togglePlayback
 * and openTrimmer take a list position and share one MediaPlayer plus the
 * currentPosition/pausedPosition pair. seekAudio and returnSelection act on the player and on
 * selectedAudio, which togglePlayback sets when it starts a track.
 */
package statusvideo.magicvideomaker.magic.ly.Activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import utils.JsonUtils;
import adapter.AudioAdapter;
import fragment.AudioTrimFragment;
import model.AudioFile;

import java.io.IOException;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Application;
import statusvideo.magicvideomaker.magic.ly.Custom.ListItemDecoration;
import statusvideo.magicvideomaker.magic.ly.R;

public class AudioListActivity extends AppCompatActivity {

    ImageView backButton;
    Handler handler = new Handler();
    RecyclerView audioRecyclerView;
    RelativeLayout noAudioView;
    Context context;
    Cursor cursor;
    Uri audioUri;
    ArrayList<AudioFile> audioList = new ArrayList<>();
    AudioAdapter audioAdapter;
    ContentResolver contentResolver;
    /**
     * Row positions in audioList, or -1 for none; togglePlayback keeps at most one of the two set,
     * so a row is either playing or paused.
     */
    int pausedPosition = -1;
    int currentPosition = -1;
    AudioTrimFragment trimFragment;
    MediaPlayer mediaPlayer = new MediaPlayer();
    AudioFile selectedAudio;
    /**
     * Minimum track length in seconds; onCreate replaces this 22 with the DURATION extra, which
     * defaults to 0, so every track under seven minutes qualifies when the extra is absent.
     */
    int minDurationSeconds = 22;
    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");


    // Resumes, pauses or starts the track at the given position
    public void togglePlayback(int position) {
        // The paused check comes first: after a pause currentPosition is -1, so tapping the same
        // row again resumes instead of restarting.
        if (pausedPosition == position) {
            pausedPosition = -1;
            currentPosition = position;
            audioAdapter.a(currentPosition, pausedPosition);
            mediaPlayer.start();
        } else if (currentPosition == position) {
            currentPosition = -1;
            pausedPosition = position;
            audioAdapter.a(currentPosition, pausedPosition);
            mediaPlayer.pause();
        } else {
            // Any other row gets a fresh player; the previous one is released, and no row stays
            // paused.
            currentPosition = position;
            pausedPosition = -1;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            try {
                mediaPlayer = new MediaPlayer();
                selectedAudio = audioList.get(position);
                mediaPlayer.setDataSource(selectedAudio.c());
                mediaPlayer.prepare();
                mediaPlayer.start();
                Log.d("Tag: ", " " + mediaPlayer.getDuration());
                audioAdapter.a(currentPosition, pausedPosition);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void openTrimmer(int position) {
        // The trimmer previews and returns selectedAudio, so the tapped row is started first.
        if (currentPosition != position) togglePlayback(position);
        AudioFile selectedAudio = audioList.get(position);
        Bundle bundle = new Bundle();
        // The values come from the track togglePlayback has just started, so they match the tapped
        // row.
        bundle.putInt("duration", this.selectedAudio.d());
        bundle.putInt("fixGap", minDurationSeconds);
        trimFragment.b(false);
        trimFragment.g(bundle);
        trimFragment.a(f(), trimFragment.j());
    }

    /**
     * Takes seconds and converts them to the milliseconds seekTo expects, e.g. 15 becomes 15000.
     */
    public void seekAudio(int value) {
        mediaPlayer.seekTo(value * 1000);
    }

    /**
     * Hands back the start time as a string, e.g. 12 becomes "12", and the last started track as
     * JSON, so a track must have been started through togglePlayback first.
     */
    public void returnSelection(int startTime) {
        Intent intent = new Intent();
        intent.putExtra(VideoCreatingActivity.startTimeKey, String.valueOf(startTime));
        intent.putExtra(VideoCreatingActivity.audioPathKey, JsonUtils.toJson(selectedAudio));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only switches to the empty placeholder; nothing here shows the list again.
     */
    void updateEmptyView() {
        if (audioList.size() == 0) {
            audioRecyclerView.setVisibility(View.GONE);
            noAudioView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        noAudioView = findViewById(R.id.no_audio_view);
        audioRecyclerView = findViewById(R.id.rv_audio_list);
        backButton = findViewById(R.id.ib_icon_back_audio);
        context = getApplicationContext();
        minDurationSeconds = getIntent().getIntExtra("DURATION", 0);

        audioRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        audioRecyclerView.a(new ListItemDecoration(
                Application.getAppContext()));
        trimFragment = new AudioTrimFragment();
        // The adapter is created only in onPostExecute, so audioAdapter stays null until loading
        // finishes.
        new AudioLoadTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    void goBack() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending handler message, then frees the player so it holds no native
        // resources after the activity ends.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // currentPosition is left unchanged, so the next togglePlayback on that row takes the
        // pause branch, and only a second tap resumes.
        mediaPlayer.pause();
    }

    // Collects device audio whose length is at least the requested duration and under seven minutes
    private class AudioLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            contentResolver = context.getContentResolver();
            audioUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Queries all columns of every external audio row without a filter; length filtering
            // happens in the loop below.
            cursor = contentResolver.query(audioUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // Integer division truncates, e.g. 21999 ms gives 21 s, excluded when the
                    // minimum is 22; 419999 ms gives 419 s and is kept, while 420000 ms reaches
                    // the 420 s cap and is dropped.
                    int durationSeconds = duration / 1000;

                    if (durationSeconds >= minDurationSeconds && durationSeconds < 7 * 60) {
                        String audioPath = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA));
                        String audioName = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                        int albumIdIndex = cursor.getColumnIndexOrThrow
                                (MediaStore.Audio.Media.ALBUM_ID);
                        long albumId = cursor.getLong(albumIdIndex);
                        Uri albumUri =
                                ContentUris.withAppendedId(albumArtUri, albumId);

                        AudioFile audio = new AudioFile(audioName, audioPath, duration, albumUri, albumName);
                        audioList.add(audio);
                    }
                }
                cursor.close();
                // Views may only be changed on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyView();
                    }
                });
            }
            // When the query returns null, the empty placeholder is never shown and the adapter
            // later receives an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            audioAdapter = new AudioAdapter(context, audioList);
            audioRecyclerView.setAdapter(audioAdapter);
        }
    }
}
