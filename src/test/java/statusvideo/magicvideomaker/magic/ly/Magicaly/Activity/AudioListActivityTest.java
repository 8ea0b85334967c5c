/*
 * Exercises AudioListActivity, the screen that picks a song for a video. setUp installs
 * FakeMediaStore with three songs of 30 s, 20 s and 3.5 s in the public music folder. It also
 * registers the two longer ones with Robolectric's shadow player so they can be prepared and
 * played. open starts the screen with the video length in seconds as "DURATION" and waits for the
 * list's adapter. The tests click rows or their play cards, run the main looper so playback and
 * the trim dialog appear, then read the dialog, the player state and the activity result.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import model.AudioItem;
import statusvideo.magicvideomaker.magic.ly.FakeMediaStore;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.R;
import utils.MediaPathUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioListActivityTest {
    /**
     * Kept to compare against the path the screen returns.
     */
    private File longSong;
    private File otherSong;

    @Before
    public void setUp() {
        FakeMediaStore store = FakeMediaStore.install();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        longSong = new File(music, "long.mp3");
        otherSong = new File(music, "other.mp3");
        // The third argument is date_added; the tests expect the 30 s song, added first, at row 0.
        store.addSong(longSong, 30_000, 100);
        store.addSong(otherSong, 20_000, 200);
        // 3.5 s is under the 4 s video the tests use, so this row is filtered out and never
        // played, and needs no player info.
        store.addSong(new File(music, "short.mp3"), 3_500, 300);
        for (File song : new File[]{longSong, otherSong}) {
            // 30 s long with no preparation delay, so prepare completes on the next looper pass;
            // the 20 s song also plays as 30 s here, and only the store's duration drives the
            // filter.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        }
    }

    /**
     * videoSeconds is compared with song lengths: 4 keeps two songs, 60 keeps none.
     */
    private static AudioListActivity open(int videoSeconds) throws InterruptedException {
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class,
                new Intent().putExtra("DURATION", videoSeconds)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_audio_list);
        // The adapter is set only after loading, so the list is unusable until then.
        CreateFixture.waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    private static View row(AudioListActivity activity, int position) {
        return CreateFixture.item(activity, R.id.rv_audio_list, position);
    }

    @Test
    public void tappedSongIsPlayedTrimmedAndReturnedWithItsStart() throws Exception {
        AudioListActivity activity = open(4);
        // Songs shorter than the video are left out.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_audio_list)).getAdapter().getItemCount());

        row(activity, 0).performClick();
        // Runs what the click posted: starting playback and showing the trim dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        Dialog trim = ShadowDialog.getLatestDialog();
        SeekBar start = trim.findViewById(R.id.sb_trim_start);
        // The song must still cover the video after the start: 30 s - 4 s.
        assertEquals(26, start.getMax());
        // The chosen start comes back as the text "12" under startTimeKey.
        start.setProgress(12);
        trim.findViewById(R.id.bt_trim_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("12", result.getStringExtra(VideoCreatingActivity.startTimeKey));
        // The parcelable extra goes through MediaPathUtils.unwrap before it is an AudioItem.
        AudioItem song = (AudioItem) MediaPathUtils.unwrap(result.getParcelableExtra(VideoCreatingActivity.audioPathKey));
        assertEquals(longSong.getAbsolutePath(), song.getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSongPausedEarlierStartsAgainWhenTappedAfterAnother() throws Exception {
        // Sequence: play song 0, cancel trim, pause it, play song 1, cancel, then tap song 0
        // again, which must play afresh from a new player.
        AudioListActivity activity = open(4);
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_trim_cancel).performClick();
        // On the row that is playing, the play card pauses it.
        row(activity, 0).findViewById(R.id.cv_play_pause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // Kept so its state can be checked after another song takes over.
        MediaPlayer first = activity.mediaPlayer;

        row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first song's player is released once another song plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_trim_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done on this dialog must return song 0, not song 1, which played last.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_trim_done).performClick();

        AudioItem song = (AudioItem) MediaPathUtils.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra(VideoCreatingActivity.audioPathKey));
        assertEquals(longSong.getAbsolutePath(), song.getPath());
    }

    @Test
    public void aRowsPlayCardPlaysItsSongAndUseShowsOnThatRowOnly() throws Exception {
        AudioListActivity activity = open(4);
        // The row's play card, not the row itself, is clicked here.
        row(activity, 1).findViewById(R.id.cv_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        // Use appears only on the row now playing; the other row keeps its play card.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.cv_use).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.cv_use).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.cv_play_pause).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWhenNoSongIsLongEnough() throws Exception {
        // 60 s is longer than every song, so the list is empty.
        AudioListActivity activity = open(60);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_audio_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_audio_list).getVisibility());
    }
}
