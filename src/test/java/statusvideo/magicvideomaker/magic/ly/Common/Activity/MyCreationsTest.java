/*
 * Robolectric tests of the creations list and the save screen. Each test starts with an emptied
 * saved-videos folder and fills it with copies of one sample video. creation() sets each copy's
 * modified time, which decides the list order. Screens open from the intents the app itself
 * starts, and the save screen is waited on until its player is ready.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;

/** Issue 7: my creations lists the creations folder; the save screen plays, shares, saves and leaves; delete removes. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    /**
     * Path relative to the test run's working directory; every creation is a byte copy of this
     * file.
     */
    private static final File SAMPLE = new File("stubs/server/data/templates/birthday_wish/output.mp4");
    private File folder;

    @Before
    public void setUp() throws Exception {
        // What the manifest's FirebaseInitProvider does on a device; Robolectric installs no manifest providers.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        folder = new File(AppUtils.getSavedVideosFolder(RuntimeEnvironment.getApplication()));
        // Emptying the folder makes counts and the empty view depend only on the files this test
        // creates.
        for (File old : folder.listFiles()) old.delete();
    }

    private File creation(String name, long modified) throws Exception {
        File video = new File(folder, name);
        Files.copy(SAMPLE.toPath(), video.toPath());
        // Modified time is the sort key; a larger value lists earlier.
        video.setLastModified(modified);
        return video;
    }

    private MyCreatedPhotos openMyCreations() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going through home's button tests the exact intent the app builds, not one made up here.
        home.findViewById(R.id.mycreation).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCreatedPhotos.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyCreatedPhotos.class, intent).setup().get();
    }

    /**
     * The controller is kept so tests can drive pause, resume and destroy on the same screen
     * later.
     */
    private ActivityController<SaveVideoActivity> saveScreen;

    private SaveVideoActivity openSaveScreen(Intent intent) {
        saveScreen = Robolectric.buildActivity(SaveVideoActivity.class, intent).setup();
        SaveVideoActivity save = saveScreen.get();
        // The player prepares on threads of its own. The loop idles the main looper and sleeps in
        // 25 ms steps, at most 200 times (about five seconds), until the player reports READY. It
        // returns even if READY never comes, so the assertions report the state.
        for (int i = 0; i < 200 && save.player.getPlaybackState() != Player.STATE_READY; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return save;
    }

    @Test
    public void myCreationsListsNewestFirstAndATapOpensTheSaveScreenThatPlaysIt() throws Exception {
        creation("old.mp4", 1_000_000L);
        File newest = creation("new.mp4", 2_000_000L);
        MyCreatedPhotos creations = openMyCreations();
        RecyclerView list = creations.findViewById(R.id.recyclerView);
        // Two videos give three rows. The third row has view type 0, the type the last test finds
        // in the slot right after the fourth video.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(2));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("new.mp4", ((android.widget.TextView) first.findViewById(R.id.tv_theme_name)).getText().toString());

        first.performClick();
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(SaveVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getPath(), open.getStringExtra(AppConstants.savedFilePathKey));
        // The "creation" flag marks an existing creation rather than a fresh export.
        assertTrue(open.getBooleanExtra("creation", false));

        SaveVideoActivity save = openSaveScreen(open);
        assertEquals(Player.STATE_READY, save.player.getPlaybackState());
        assertTrue(save.player.getPlayWhenReady());
        // For a creation, the next button is hidden and no rate dialog appears.
        assertEquals(View.GONE, save.findViewById(R.id.cv_next).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        save.onBackPressed();
        assertTrue(save.isFinishing());
        // Back only finishes the screen; it starts nothing.
        assertNull(shadowOf(save).getNextStartedActivity());
        // Closing the screen releases its player.
        saveScreen.destroy();
        assertEquals(Player.STATE_IDLE, save.player.getPlaybackState());
    }

    @Test
    public void sharesGoToEachAppAndMoreSavesACopyIntoTheCreationsFolder() throws Exception {
        // FileProvider keeps its roots in a static map, which outlives each test's own storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File video = creation("made.mp4", 1_000_000L);
        SaveVideoActivity save = openSaveScreen(new Intent(RuntimeEnvironment.getApplication(), SaveVideoActivity.class)
                .putExtra("creation", true).putExtra(AppConstants.savedFilePathKey, video.getPath()));
        int[] icons = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        // Each icon must send the file to its own app's package as a content URI from the app's
        // provider, ending in the file's name.
        for (int i = 0; i < 3; i++) {
            save.findViewById(icons[i]).performClick();
            Intent share = shadowOf(save).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("statusvideo.magicvideomaker.magic.ly.Provider", stream.getAuthority());
            assertTrue(stream.getPath().endsWith("/made.mp4"));
        }

        save.findViewById(R.id.iv_more).performClick();
        // More starts a chooser whose inner intent carries the stream.
        Intent share = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File copy = new File(folder, stream.getLastPathSegment());
        // After More, made.mp4 is gone. The folder holds exactly one file, named by the URI's last
        // segment and as long as the sample.
        assertFalse(video.exists());
        assertEquals(SAMPLE.length(), copy.length());
        assertEquals(1, folder.listFiles().length);

        // Back from the chooser, the shares send the saved copy.
        saveScreen.pause().resume();
        save.findViewById(R.id.iv_whatsapp).performClick();
        Uri again = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The later share must carry exactly the URI of the saved copy.
        assertEquals(stream, again);
    }

    @Test
    public void afterAnExportTheRateDialogShowsOnceAndNextGoesHome() throws Exception {
        File video = creation("export.mp4", 1_000_000L);
        Intent exported = new Intent(RuntimeEnvironment.getApplication(), SaveVideoActivity.class)
                .putExtra(AppConstants.savedFilePathKey, video.getPath());
        SaveVideoActivity save = openSaveScreen(exported);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.bt_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + save.getPackageName(),
                shadowOf(save).getNextStartedActivity().getDataString());
        // Next goes to home.
        save.findViewById(R.id.cv_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());

        // reset clears the dialog record. A null on the second open then shows that the rate
        // dialog stayed hidden, so its "shown once" state lasts beyond the first activity.
        ShadowDialog.reset();
        openSaveScreen(exported);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndReloads() throws Exception {
        File video = creation("gone.mp4", 1_000_000L);
        MyCreatedPhotos creations = openMyCreations();
        RecyclerView list = creations.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal and deletion are posted to the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        // Cancelling must leave the file.
        assertTrue(video.exists());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        // Confirming deletes the file and reloads the list, and the empty view appears.
        assertEquals(View.VISIBLE, creations.findViewById(R.id.txtNoPhotos).getVisibility());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyViewAndLongListsGetAnAdAfterEveryFourth() throws Exception {
        assertEquals(View.VISIBLE, openMyCreations().findViewById(R.id.txtNoPhotos).getVisibility());
        // Six videos get rising modified times, so they list in reverse of creation order.
        for (int i = 0; i < 6; i++) creation("v" + i + ".mp4", 1_000_000L * (i + 1));
        RecyclerView.Adapter<?> rows = ((RecyclerView) openMyCreations().findViewById(R.id.recyclerView)).getAdapter();
        assertNotNull(rows);
        // Six videos plus one ad row make seven rows: type 0 at index 4, after the first four
        // videos, and a type-1 row at index 6.
        assertEquals(7, rows.getItemCount());
        assertEquals(0, rows.getItemViewType(4));
        assertEquals(1, rows.getItemViewType(6));
    }
}
