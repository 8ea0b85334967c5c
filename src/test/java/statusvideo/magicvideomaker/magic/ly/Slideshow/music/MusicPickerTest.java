/*
 * Drives the music picker audio_activity_tab, whose device, folder and online pages are fragments,
 * each with its own list. The list helpers find a page's RecyclerView by fragment class and only
 * once its view exists; rowWithText finds an attached row by its song or folder name. Songs come
 * from FakeMediaStore, from files on storage, or from the class-wide server. A picked song is
 * previewed in the player bar or sent to Crop_cutteraudio_activity with startActivityForResult.
 * The trimmer writes Video_music.mp3 under .temp_audio in StorageHelper.magicDir, and its result
 * is passed back through the tab.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import statusvideo.magicvideomaker.magic.ly.Common.Service.StubServerRule;
import statusvideo.magicvideomaker.magic.ly.FakeMediaStore;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {
    /**
     * A class rule wraps the whole class once, so every test shares the server that lists the
     * online tracks.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();
    /**
     * Only the folder test sets this; the others leave it null, so the cleanup skips them.
     */
    private File folder;

    @After
    public void removeFolder() {
        if (folder != null) {
            StorageHelper.deleteRecursive(folder);
        }
    }

    private static RecyclerView.ViewHolder rowWithText(RecyclerView list, String text) {
        // Only attached children are scanned, so a row that has not been laid out is not found,
        // and the caller gets null.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            TextView name = holder.itemView.findViewById(R.id.tv_musicname);
            if (name == null) {
                // Folder rows use a different name view from song rows, so both ids are tried.
                name = holder.itemView.findViewById(R.id.txt_name_folderr);
            }
            // contentEquals compares the characters of the CharSequence, so a styled text still
            // matches.
            if (name != null && text.contentEquals(name.getText())) {
                return holder;
            }
        }
        return null;
    }

    /** The list of the tab's page that the fragment shows, once it has a view. */
    private static RecyclerView list(audio_activity_tab tab, Class<? extends Fragment> page, int listId) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            // A fragment without a view yet is skipped, so callers poll until the page has been
            // built.
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(listId);
            }
        }
        return null;
    }

    private static RecyclerView songList(audio_activity_tab tab) {
        // The song and online pages both use the gridview id, so only the fragment class tells the
        // two lists apart.
        return list(tab, SelectAudioFragment.class, R.id.gridview);
    }

    private static RecyclerView folderList(audio_activity_tab tab) {
        return list(tab, AudioFileSelectFragment.class, R.id.mlist);
    }

    private static RecyclerView onlineList(audio_activity_tab tab) {
        return list(tab, OnlineMusicFragment.class, R.id.gridview);
    }

    @Test
    public void deviceSongIsListedTrimmedToTheChosenLengthAndHandedBack() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File song = CreateFixture.makeSong(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music"), "beach.mp3", 5);
        store.addSong(song, 5000, 1000);
        ActivityController<audio_activity_tab> screen = Robolectric.buildActivity(audio_activity_tab.class).setup();
        screen.get().findViewById(R.id.llFileExp).performClick();
        // A rotation rebuilds the screen and its pages.
        audio_activity_tab tab = screen.recreate().get();
        // The recreated pages load again, so the test waits for the list and then for the song's
        // row.
        CreateFixture.waitUntil(() -> songList(tab) != null && rowWithText(songList(tab), "beach.mp3") != null);

        rowWithText(songList(tab), "beach.mp3").itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(Crop_cutteraudio_activity.class.getName(), started.intent.getComponent().getClassName());
        // The trimmer gets the song's absolute path in the "pos" extra.
        assertEquals(song.getAbsolutePath(), started.intent.getStringExtra("pos"));

        // Trimming from 1 to 3 seconds should leave 3 − 1 = 2 seconds, which is checked below with
        // a 0.2 s tolerance.
        Activity trimmer = CreateFixture.trim(started.intent, 1, 3);
        CreateFixture.waitUntil(trimmer::isFinishing);
        File written = new File(new File(StorageHelper.magicDir, ".temp_audio"), "Video_music.mp3");
        assertEquals(2.0, CreateFixture.probeSeconds(written), 0.2);
        assertTrue(shadowOf(trimmer).getResultIntent().getBooleanExtra("result", false));

        // Feeding the trimmer's result back makes the tab finish and pass on the same "result"
        // flag.
        shadowOf(tab).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        assertTrue(tab.isFinishing());
        assertTrue(shadowOf(tab).getResultIntent().getBooleanExtra("result", false));
    }

    @Test
    public void everyDeviceSongIsListedAndNextInThePlayerBarPlaysOne() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File music = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music");
        File first = CreateFixture.makeSong(music, "song00.mp3", 1);
        store.addSong(first, 1000, 1000);
        // 13 songs: one ad row after each 6 of them.
        for (int i = 1; i < 13; i++) {
            // The format %02d gives song01 to song12, so every copy sorts after song00.
            File song = new File(music, String.format("song%02d.mp3", i));
            Files.copy(first.toPath(), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
            store.addSong(song, 1000, 1000 + i);
        }
        audio_activity_tab tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        CreateFixture.waitUntil(() -> songList(tab) != null && songList(tab).getAdapter() != null);
        RecyclerView.Adapter<?> songs = songList(tab).getAdapter();
        int listed = 0;
        for (int i = 0; i < songs.getItemCount(); i++) {
            // Summing view types counts only rows of type 1. With 13 songs and an ad after each 6,
            // there are 15 rows, and the sum is 13 only when ad rows are type 0.
            listed += songs.getItemViewType(i);
        }
        assertEquals(13, listed);

        CreateFixture.waitUntil(() -> onlineList(tab) != null && rowWithText(onlineList(tab), "Happy Beat") != null);
        // An online track is played first so the player bar is showing before next is tapped.
        rowWithText(onlineList(tab), "Happy Beat").itemView.performClick();
        TextView title = tab.findViewById(R.id.txtName);
        CreateFixture.waitUntil(() -> "happy_beat.mp3".contentEquals(title.getText()));
        tab.findViewById(R.id.iv_next).performClick();
        // Next moves from the online track to the first device song.
        assertEquals("song00.mp3", title.getText().toString());
    }

    @Test
    public void trimmerRefusesAnEmptyRangeAndWritesNothing() throws Exception {
        File song = CreateFixture.makeSong(RuntimeEnvironment.getApplication().getCacheDir(), "short.mp3", 3);
        File written = new File(new File(StorageHelper.magicDir, ".temp_audio"), "Video_music.mp3");
        // The output is deleted first so a file left by another test cannot pass the check.
        written.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Crop_cutteraudio_activity.class)
                .putExtra("pos", song.getAbsolutePath()).putExtra("name", "short.mp3");
        // Start and end are both 2 seconds, so the range is empty.
        Activity trimmer = CreateFixture.trim(intent, 2, 2);
        // Idling the main looper runs any posted work, so a finish or a write would have happened
        // by the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(trimmer.isFinishing());
        assertFalse(written.exists());
    }

    @Test
    public void folderFileIsPreviewedInThePlayerBarAndGoesToTheTrimmer() throws Exception {
        // The folder tab starts at the device's shared storage root.
        folder = new File("/storage/emulated/0/MusicPickerTest");
        File song = CreateFixture.makeSong(folder, "walk.mp3", 3);
        // The player shadow gets a 3000 ms length for this path, which the bar shows below as
        // "00:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        audio_activity_tab tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        tab.findViewById(R.id.llFileFolder).performClick();
        CreateFixture.waitUntil(() -> folderList(tab) != null && rowWithText(folderList(tab), "MusicPickerTest") != null);
        // Tapping the folder row opens it, and its files are listed afterwards.
        rowWithText(folderList(tab), "MusicPickerTest").itemView.performClick();
        CreateFixture.waitUntil(() -> rowWithText(folderList(tab), "walk.mp3") != null);
        rowWithText(folderList(tab), "walk.mp3").itemView.performClick();

        assertEquals(View.VISIBLE, tab.findViewById(R.id.botoomm).getVisibility());
        assertEquals("walk.mp3", ((TextView) tab.findViewById(R.id.txtName)).getText().toString());
        // The pause icon shows while the preview is playing.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_music_pause).getVisibility());
        assertEquals("00:03", ((TextView) tab.findViewById(R.id.right_pointer_music)).getText().toString());

        // The add button sends the previewed song, not a list row, to the trimmer.
        tab.findViewById(R.id.card_add_music).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(song.getPath(), started.intent.getStringExtra("pos"));
        assertEquals(4444, started.requestCode);
    }

    @Test
    public void serverTrackIsDownloadedIntoTheOnlineFolderAndGoesToTheTrimmer() throws Exception {
        audio_activity_tab tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        CreateFixture.waitUntil(() -> onlineList(tab) != null && rowWithText(onlineList(tab), "Happy Beat") != null);
        rowWithText(onlineList(tab), "Happy Beat").itemView.performClick();
        CreateFixture.waitUntil(() -> "happy_beat.mp3".contentEquals(((TextView) tab.findViewById(R.id.txtName)).getText()));

        File downloaded = new File(AppDirectories.getOnlineMusicDirectory(tab), "happy_beat.mp3");
        // A byte length equal to the server's source file means the whole track was written into
        // the online music folder.
        assertEquals(new File("stubs/server/data/music/happy_beat.mp3").length(), downloaded.length());
        tab.findViewById(R.id.card_add_music).performClick();
        // The trimmer is handed the local downloaded copy, not a server address.
        assertEquals(downloaded.getPath(), shadowOf(tab).getNextStartedActivityForResult().intent.getStringExtra("pos"));
    }
}
