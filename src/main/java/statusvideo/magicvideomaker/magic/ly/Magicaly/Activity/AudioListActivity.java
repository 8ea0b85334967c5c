/*
 * Lets the user choose a song from the device's audio library to return as a result. A background
 * task reads every external audio row from MediaStore, keeps clips whose length falls within a
 * bounded range, and hands the list to a RecyclerView adapter. The adapter calls back into
 * togglePlayback and showTrimDialog with a row position. Those calls drive one shared MediaPlayer
 * and two position fields. The trim dialog then calls seekPlayer while previewing and selectAudio
 * to return the chosen start time and file path to the caller.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import app.video.adapter.AudioListAdapter;
import dialog.AudioTrimDialog;
import model.AudioItem;
import statusvideo.magicvideomaker.magic.ly.Common.Custom.BottomSpaceDecoration;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import utils.MediaPathUtils;

public class AudioListActivity extends AppCompatActivity {

    ImageView backButton;
    RecyclerView recyclerView;
    /**
     * Filled by LoadAudioTask on a background thread; togglePlayback and showTrimDialog later
     * index into it with adapter positions.
     */
    ArrayList<AudioItem> audioList = new ArrayList<>();
    AudioItem selectedAudio;
    AudioListAdapter adapter;
    Context appContext;
    ContentResolver contentResolver;
    Uri audioUri;
    Handler handler = new Handler();
    Cursor cursor;

    AudioTrimDialog trimDialog;
    /**
     * Set to the row that is currently paused, or -1 when none is paused.
     */
    int playingPosition  = -1;
    /**
     * Set to the row that is currently sounding, or -1. At most one of the two fields holds a row
     * at a time.
     */
    int selectedPosition = -1;
    MediaPlayer mediaPlayer = new MediaPlayer();
    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Minimum clip length in seconds; the intent value replaces this initial value.
     */
    int minDuration = 22;
    RelativeLayout noAudioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        noAudioView  =  findViewById(R.id.no_audio_view);
        recyclerView =  findViewById(R.id.rv_audio_list);
        backButton   =  findViewById(R.id.ib_icon_back_audio);
        appContext = getApplicationContext();
        // When the caller sends no DURATION extra this becomes 0, so only the seven-minute upper
        // limit filters clips.
        minDuration = getIntent().getIntExtra("DURATION", 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new BottomSpaceDecoration(MyApplication.getAppContext()));

        trimDialog = new AudioTrimDialog();


        // Execute AsyncTask to load audio list
        new LoadAudioTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remove all callbacks and messages from the handler
        handler.removeCallbacksAndMessages(null);
        // The player is released here so it holds no native resources after the screen is gone.
        mediaPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();
    }

    public void selectAudio(int startTime) {
        Intent data = new Intent();
        // The start time travels as a string. The path comes from selectedAudio, which is the clip
        // last started by togglePlayback.
        data.putExtra(VideoCreatingActivity.startTimeKey, String.valueOf(startTime));
        data.putExtra(VideoCreatingActivity.audioPathKey, MediaPathUtils.getAudioPath(selectedAudio));
        setResult(RESULT_OK, data);

        finish();
    }

    public void seekPlayer(int curTime) {
        // The dialog passes seconds and MediaPlayer expects milliseconds, so 15 becomes 15000.
        mediaPlayer.seekTo(curTime*1000);
    }


    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            contentResolver = appContext.getContentResolver();
            audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // A null projection and selection return all columns for all audio rows on external
            // storage.
            cursor = contentResolver.query(audioUri, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int durationMillis = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // Integer division truncates, so 95500 ms becomes 95 s. With minDuration 30,
                    // that clip is kept, while a 420 s clip is dropped.
                    int duration     = durationMillis / 1000;

                    //Don't show any audio that less duration than minDuration, max duration is 7 minutes
                    if (duration >= minDuration && duration < 420) {
                        String data      = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        String name      = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        // The album art URI is the albumart base with the row's album id appended.
                        Uri albumUri = ContentUris.withAppendedId(albumArtUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));

                        AudioItem audioItem = new AudioItem(name, data, durationMillis,albumUri, albumName);
                        audioList.add(audioItem);
                    }
                }
                cursor.close();

                // Views may only be changed on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyView();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the scan finishes, so the adapter receives the
            // complete list.
            adapter = new AudioListAdapter(AudioListActivity.this, audioList);
            recyclerView.setAdapter(adapter);
        }
    }

    void updateEmptyView(){
        // An empty list swaps the list for the placeholder. A non-empty list leaves the layout's
        // default visibility.
        if(audioList.size()==0){
            recyclerView.setVisibility(View.GONE);
            noAudioView.setVisibility(View.VISIBLE);
        }
    }


    public void togglePlayback(int position) {
        // Three cases depend on the tapped row. If it is the paused row, playback resumes. If it
        // is the sounding row, playback pauses. Any other row starts from the beginning. For
        // example, tapping row 3 gives selected=3 and playing=-1. Tapping it again gives
        // selected=-1 and playing=3. A third tap resumes it.
        if (playingPosition == position) {
            //Resume playback
            playingPosition = -1;
            selectedPosition = position;

            adapter.setSelectedPosition(selectedPosition, playingPosition);

            mediaPlayer.start();

        } else if (selectedPosition == position) {
            //Pause playback

            selectedPosition  = -1;
            playingPosition = position;

            adapter.setSelectedPosition(selectedPosition, playingPosition);

            mediaPlayer.pause();
        }
        else {
            //Start playback
            selectedPosition = position;
            playingPosition = -1;

            // Stop the previously playing audio
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            // Set up MediaPlayer to play the selected audio
            try {
                // The old player is released and the field points at the new one, so later pause,
                // resume and seek calls act only on the newest clip.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();

                selectedAudio = audioList.get(position);

                mediaPlayer.setDataSource(selectedAudio.getPath());
                // prepare() is synchronous and returns once the file is ready to play.
                mediaPlayer.prepare();
                mediaPlayer.start();

                adapter.setSelectedPosition(selectedPosition, playingPosition);

            } catch (IOException e) {
                // On an IOException the error is only printed and no clip starts.
                e.printStackTrace();
            }
        }
    }

    public void showTrimDialog(int position) {
        // The dialog previews and returns the tapped song, so that song is started first.
        if (selectedPosition != position) togglePlayback(position);
        AudioItem audioItem = audioList.get(position);
        Bundle args  = new Bundle();

        // The length comes from selectedAudio, the clip togglePlayback loaded. The value is in
        // milliseconds, while fixGap is minDuration in seconds.
        args.putInt("duration",selectedAudio.getDuration());
        args.putInt("fixGap",minDuration);

        trimDialog.setCancelable(false);
        trimDialog.setArguments(args);
        // Because the dialog cannot be cancelled, the user must close it with its own controls.
        trimDialog.show(getSupportFragmentManager(), trimDialog.getTag());
    }

    void goBack(){
        // Routes through standard back handling. Since no result is set on this path, the caller
        // receives RESULT_CANCELED.
        onBackPressed();
    }

}
