/*
 * Tests the template preview screen against a local server that the class rule runs, using the
 * first card of the feed. The screen should play the template's video, pause and resume on tap,
 * download and unpack the template zip before opening the photo picker, and share the preview
 * through the file provider. Each test starts from firstCard, which sets the static
 * BaseVideoActivity.selectedVideo and returns the unstarted intent, so a test can change that
 * video, the disk or the network before the screen is built. count reads and bumps the server's
 * counters, which shows what the screen reported. The tests also cover a zip of the wrong size, a
 * zip the server lacks, denied storage permission and offline start.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.TemplateFeedTest.await;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.TemplateFeedTest.card;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.grantStorage;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import statusvideo.magicvideomaker.magic.ly.Common.Service.StubServerRule;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery.PhotoChooseActivity;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;

/**
 * Issue 5: a template of the stand-in server ("Magic Frame", id 3, the first card of the feed)
 * previewed, downloaded and unzipped for the photo picker, and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewTest {
    @ClassRule
    public static StubServerRule server = new StubServerRule();
    /**
     * The unpacked files the server holds for this template; the create test compares what the app
     * unpacks against them byte for byte.
     */
    static final File SERVED = new File("stubs/server/data/templates/magic_frame");

    @Before
    public void setUp() {
        // Storage write is granted before each test because download and share need it; the
        // permission test revokes it again after the screen is up.
        grantStorage();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The feed's first card tapped: the intent it starts, with BaseVideoActivity.selectedVideo set. */
    static Intent firstCard() throws Exception {
        // The feed screen comes from the feed test's helper; tapping the image of row 0 fills
        // BaseVideoActivity.selectedVideo before the next screen is built.
        CategoryActivity feed = TemplateFeedTest.feed();
        card(feed.findViewById(R.id.rv_frame_list), 0).findViewById(R.id.iv_theme_image).performClick();
        assertEquals("Magic Frame", BaseVideoActivity.selectedVideo.getName());
        // The intent is only taken, not launched, so callers can alter selectedVideo or the device
        // first.
        return shadowOf(feed).getNextStartedActivity();
    }

    static VideoPlayActivity play(Intent intent) throws Exception {
        // await polls until the player exists and has buffered to STATE_READY, so callers can read
        // its media item and play state at once.
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        await(() -> play.player != null && play.player.getPlaybackState() == Player.STATE_READY);
        return play;
    }

    /** Asks the server to add one to a count of template 3, and returns the new count. */
    static int count(String type) throws Exception {
        // Each call hits api/count/<type>?id=3 and so bumps the count itself; the reply is JSON
        // whose "count" field is read as an int.
        try (InputStream in = new URL(StubServerRule.URL + "api/count/" + type + "?id=3").openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes()), JsonObject.class).get("count").getAsInt();
        }
    }

    static Intent awaitStarted(VideoPlayActivity play) throws InterruptedException {
        // Peeking leaves the intent queued until it appears; the get on the next line then takes
        // it off the queue.
        await(() -> shadowOf(play).peekNextStartedActivity() != null);
        return shadowOf(play).getNextStartedActivity();
    }

    @Test
    public void previewPlaysTheServersVideoReportsTheWatchAndPausesOnTap() throws Exception {
        Intent intent = firstCard();
        // The count is read before the screen opens. Because this read adds one too, watched + 2
        // later means the screen reported exactly one watch.
        int watched = count("watch");
        VideoPlayActivity play = play(intent);
        // The player's first item must be the template's video address as the feed gave it, not a
        // local file.
        assertEquals(BaseVideoActivity.selectedVideo.getNewVideo(), play.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(play.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.findViewById(R.id.create_button).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.ib_icon_back).getVisibility());
        assertEquals(watched + 2, count("watch"));

        // A tap on the player pauses it and briefly shows the play icon; one second of looper time
        // later the icon is gone again.
        play.findViewById(R.id.bt_full_player).performClick();
        assertFalse(play.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_play).getVisibility());
        CreateFixture.idle(1000);
        assertEquals(View.GONE, play.findViewById(R.id.iv_play).getVisibility());
        // A second tap resumes playback and the pause icon shows.
        play.findViewById(R.id.bt_full_player).performClick();
        assertTrue(play.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_pause).getVisibility());
    }

    @Test
    public void createDownloadsAndUnzipsTheTemplateWhereTheEditorReadsItThenOpensThePicker() throws Exception {
        VideoPlayActivity play = play(firstCard());
        // Read after the preview's own reports, so used + 2 below counts the single report that
        // the create tap makes.
        int used = count("video");
        play.findViewById(R.id.create_button).performClick();
        // The tap opens the download dialog at once, titled with the template's name.
        assertTrue(play.downloadDialog.isShowing());
        assertEquals("Magic Frame", ((TextView) play.downloadDialog.findViewById(R.id.tv_effect_name)).getText().toString());

        assertEquals(PhotoChooseActivity.class.getName(), awaitStarted(play).getComponent().getClassName());
        assertFalse(play.downloadDialog.isShowing());
        // The progress label is left at 100% once the download and unzip finish.
        assertEquals("100%", play.progressText.getText().toString());
        // The target folder is the app folder plus a name derived from the zip address, which is
        // where the editor later reads the template.
        File folder = new File(AppUtils.getAppFolderPath(play) + AppUtils.getFolderName(BaseVideoActivity.selectedVideo.getNewAssets()));
        String[] served = SERVED.list();
        for (String name : served) {
            assertArrayEquals(name, Files.readAllBytes(new File(SERVED, name).toPath()), Files.readAllBytes(new File(folder, name).toPath()));
        }
        // Same count as served, so the unzip leaves no extra files beside the template's own.
        assertEquals(served.length, folder.list().length);
        // No unpacked copy of the template may remain in the download directory.
        assertFalse(new File(AppDirectories.getDownloadDirectory(play) + "magic_frame").exists());
        assertEquals(used + 2, count("video"));
        // The picker starts with no chosen photos.
        assertTrue(VideoCreatingActivity.imagePaths.isEmpty());
    }

    @Test
    public void aDownloadedTemplatePlaysItsOwnVideoAndOpensThePickerAtOnce() throws Exception {
        Intent intent = firstCard();
        File folder = new File(AppUtils.getAppFolderPath(app()) + "magic_frame");
        // Copies the template into the app folder before the screen is built, so the screen sees
        // it as already downloaded.
        CreateFixture.template(app(), "magic_frame");
        VideoPlayActivity play = play(intent);
        // With a local copy present, the player takes the folder's output.mp4 instead of the
        // server address.
        assertEquals(new File(folder, "output.mp4").getAbsolutePath(), play.player.getCurrentMediaItem().localConfiguration.uri.toString());

        play.findViewById(R.id.create_button).performClick();
        // No await is needed: the picker starts in the click itself and no download dialog is
        // shown.
        assertEquals(PhotoChooseActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertFalse(play.downloadDialog.isShowing());
    }

    @Test
    public void shareDownloadsThePreviewAndSendsItThroughTheFileProvider() throws Exception {
        VideoPlayActivity play = play(firstCard());
        int downloads = count("download");
        // ib_icon_back is the share button on this screen; the first tap downloads the preview
        // video before sharing.
        play.findViewById(R.id.ib_icon_back).performClick();
        Intent chooser = awaitStarted(play);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's file provider, not a raw file path.
        assertEquals("statusvideo.magicvideomaker.magic.ly.Provider", uri.getAuthority());
        File shared = new File(AppDirectories.getDownloadDirectory(play) + "magic_frame.mp4");
        assertTrue(uri.getPath().endsWith("/magic_frame.mp4"));
        // The shared file in the download directory holds exactly the bytes the server serves as
        // output.mp4.
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "output.mp4").toPath()), Files.readAllBytes(shared.toPath()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        assertEquals(downloads + 2, count("download"));

        // A video already downloaded is shared at once.
        play.findViewById(R.id.ib_icon_back).performClick();
        // The file from the first share is reused, so no download dialog opens and the chooser is
        // already queued.
        assertFalse(play.downloadDialog.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(play).getNextStartedActivity().getAction());
    }

    @Test
    public void aZipOfAnotherSizeOrOneTheServerLacksOpensNothing() throws Exception {
        Intent intent = firstCard();
        // One byte more than the real size makes the downloaded zip fail the size check.
        BaseVideoActivity.selectedVideo.setAssetsSize(BaseVideoActivity.selectedVideo.getAssetsSize() + 1);
        VideoPlayActivity play = play(intent);
        play.findViewById(R.id.create_button).performClick();
        // The dialog still closes, but nothing is started and no folder is kept in either place.
        await(() -> !play.downloadDialog.isShowing());
        assertNull(shadowOf(play).getNextStartedActivity());
        assertFalse(new File(AppUtils.getAppFolderPath(play) + "magic_frame").exists());
        assertFalse(new File(AppDirectories.getDownloadDirectory(play) + "magic_frame").exists());

        // A zip the server does not have: no file is made, and the dialog closes all the same.
        BaseVideoActivity.selectedVideo.setNewAssets(StubServerRule.URL + "missing/magic_frame.zip");
        play.findViewById(R.id.create_button).performClick();
        // The dialog opens for the second try and closes when the server has no such file.
        assertTrue(play.downloadDialog.isShowing());
        await(() -> !play.downloadDialog.isShowing());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void withoutStoragePermissionNothingIsDownloaded() throws Exception {
        VideoPlayActivity play = play(firstCard());
        // Permission is revoked after the preview is playing, so only the create and share taps
        // are affected.
        shadowOf(app()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        play.findViewById(R.id.create_button).performClick();
        play.findViewById(R.id.ib_icon_back).performClick();
        // Both taps end in the no-permission toast, with no dialog and no started screen.
        assertEquals(play.getString(R.string.no_permission_text), ShadowToast.getTextOfLatestToast());
        assertFalse(play.downloadDialog.isShowing());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void offlinePreviewWaitsInADialogAndRetryPlaysOnceTheNetworkIsBack() throws Exception {
        Intent intent = firstCard();
        // The network is dropped before the screen is built; play() is not used because the player
        // never becomes ready here.
        ConnectivityManager connectivity = CreateFixture.offline();
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The waiting dialog can't be cancelled, so it can only be left through retry.
        assertFalse(shadowOf(dialog).isCancelable());
        CreateFixture.idle(1000);
        // A second of looper time passes and still no player has been made.
        assertNull(play.player);

        CreateFixture.online(connectivity);
        // The retry tap closes the dialog and builds the player now that a Wi-Fi network is
        // active.
        dialog.findViewById(R.id.dialog_ll).performClick();
        assertFalse(dialog.isShowing());
        await(() -> play.player != null && play.player.getPlaybackState() == Player.STATE_READY);
    }
}
