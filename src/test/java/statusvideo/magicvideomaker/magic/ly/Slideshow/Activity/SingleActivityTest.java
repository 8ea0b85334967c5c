/*
 * Robolectric tests drive the single-photo editor on a red 480x480 photo and check the ten-second
 * video that ffmpeg exports from it. open() builds the options screen first, and then the editor
 * with the photo's path. decorate() adds a theme, a frame, a text and a sticker. export() must
 * come after it, because it clears the text screen's intent before it waits for the save screen.
 * The tests rely on static state that the screens share: MyApplication.currentTitle,
 * SingleActivity.mp, OptionsActivity.activeInstance and EditPhotosActivity.currentActivity.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.assertSaveScreenPlays;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.click;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.clickForResult;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.drag;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.ffmpeg;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.frame;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.idle;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.item;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.near;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.audio_activity_tab;

/**
 * The single-photo editor: an edited photo gets a theme, a frame, a text and a sticker and is
 * exported by ffmpeg to a ten-second video that the save screen plays; the store buttons, the
 * store's answer and leaving the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleActivityTest {
    /**
     * Storage is granted before each test, because open() writes the photo under external storage.
     */
    @Before
    public void setUp() {
        CreateFixture.grantStorage();
    }

    /** Picks theme1, the first frame, a text typed in the text screen and the first sticker. */
    static void decorate(Activity editor) {
        // The overlay having a drawable shows that the theme at position 0 was applied, and not
        // just selected.
        item(editor, R.id.recycle_Effect, 0).performClick();
        assertEquals("theme1", MyApplication.currentTitle);
        assertNotNull(((ImageView) editor.findViewById(R.id.ivOverlay)).getDrawable());
        // Position 1 of the frame list is taken; assertDecorated later expects this frame's pink
        // at the picture's edge.
        item(editor, R.id.recycle_Frame, 1).performClick();
        assertNotNull(((ImageView) editor.findViewById(R.id.mIvFrame)).getDrawable());

        click(editor, R.id.lin_addText_clik);
        // The text button starts the text screen for a result with request code 5555. Robolectric
        // does not launch it, so the test builds that screen itself from the same intent.
        ShadowActivity.IntentForResult textRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5555, textRequest.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textRequest.intent).setup().get();
        ((EditText) text.findViewById(R.id.edText)).setText("Hello");
        idle(100);
        click(text, R.id.imgTextOk);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The OK result is handed back to the editor by hand, with no data intent.
        shadowOf(editor).receiveResult(textRequest.intent, Activity.RESULT_OK, null);
        idle(100);
        // The text is dragged down, out of the sticker's way.
        View canvas = editor.findViewById(R.id.llContainer);
        // The drag keeps x at the middle and moves from half the canvas height to 85% of it.
        float x = canvas.getWidth() / 2f;
        drag(canvas, x, canvas.getHeight() / 2f, x, canvas.getHeight() * 0.85f);

        click(editor, R.id.lin_addStickers_clik);
        item(editor, R.id.rvselect_strickers, 0).performClick();
        idle(100);
        // Two children are on the canvas, the dragged text and the new sticker.
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.llContainer)).getChildCount());
    }

    /** Exports and returns the save screen's intent, once ffmpeg has written the video. */
    static Intent export(Activity editor) throws InterruptedException {
        // Drains every activity started so far, so that the wait below can only see what the
        // export button starts.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // The text screen, started before.
        }
        click(editor, R.id.crd_export);
        Intent[] next = new Intent[1];
        // Polls until ffmpeg has finished and a screen was started. The one-element array lets the
        // lambda hand the intent out, since a lambda can only capture effectively final locals.
        CreateFixture.waitUntil(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(SaveVideoActivity.class.getName(), next[0].getComponent().getClassName());
        // The editor closes itself once it hands over to the save screen.
        assertTrue(editor.isFinishing());
        return next[0];
    }

    /**
     * Checks the layers on a picture: the pink frame at the edge, theme1's yellow dot of its first
     * image, the red sticker in the middle and the white text below it.
     */
    static void assertDecorated(Bitmap picture, int background) {
        // The exported picture is 400 pixels wide, although the source photo was 480 pixels.
        assertEquals(400, picture.getWidth());
        // The sample points are (5,200) at the edge for the frame, (40,40) for the theme's dot,
        // (100,250) for the bare photo and (200,200) in the middle for the sticker.
        assertTrue(near(picture.getPixel(5, 200), 0xFFE91E63));
        assertTrue(near(picture.getPixel(40, 40), 0xFFFFD54F));
        assertTrue(near(picture.getPixel(100, 250), background));
        assertTrue(near(picture.getPixel(200, 200), 0xFFE53935));
        // Counts white pixels in the band y 300 to 379, x 30 to 369, which is 80 x 340 = 27,200
        // pixels. More than 50 of them must be white.
        int white = 0;
        for (int y = 300; y < 380; y++) {
            for (int x = 30; x < 370; x++) {
                white += near(picture.getPixel(x, y), Color.WHITE) ? 1 : 0;
            }
        }
        assertTrue("white text below", white > 50);
    }

    /** The editor on a red photo, as the photo editor opens it, after the source chooser's setup. */
    private SingleActivity open() throws Exception {
        // The options screen is created first; the export test later checks
        // OptionsActivity.activeInstance, which needs that screen.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        File photo = CreateFixture.photo(new File(Environment.getExternalStorageDirectory(), "edited.jpg"), 480, 480, Color.RED);
        Intent intent = new Intent(options, SingleActivity.class).putExtra("processedImagePath", photo.getAbsolutePath());
        SingleActivity single = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
        // Gives the editor time to load the photo and start its preview before the test acts.
        idle(300);
        return single;
    }

    @Test
    public void decoratedPhotoIsExportedToATenSecondVideoThatTheSaveScreenPlays() throws Exception {
        SingleActivity single = open();
        decorate(single);
        Intent saved = export(single);
        // A successful export also closes the options screen that led here.
        assertTrue(OptionsActivity.activeInstance.isFinishing());

        File video = new File(saved.getStringExtra(AppConstants.savedFilePathKey));
        // The saved-videos folder is given with a trailing separator, so the separator is added to
        // the parent before the two are compared.
        assertEquals(AppUtils.getSavedVideosFolder(single), video.getParent() + File.separator);
        // The probe must report a 400x400 video stream followed by an audio stream.
        assertTrue(CreateFixture.probe(video).startsWith("video 400 400\naudio"));
        assertDecorated(frame(video, 0), Color.RED);
        // A frame at 9.9 s, just before the ten-second end, still shows the red photo at the bare
        // point.
        assertTrue(near(frame(video, 9.9).getPixel(100, 250), Color.RED));
        assertSaveScreenPlays(saved);
    }

    @Test
    public void themeStoreOpensOnlyOnlineAndItsPackBecomesTheTheme() throws Exception {
        SingleActivity single = open();
        // The store is started for a result with request code 100, and opening it pauses the
        // editor's preview.
        ShadowActivity.IntentForResult store = clickForResult(single, R.id.llMoreEffect, EffectStoreActivity.class, 100);
        assertFalse("the preview pauses", single.playing);
        assertEquals(View.VISIBLE, single.playPauseIcon.getVisibility());

        // The store unpacks a pack of green images and names it.
        File stars = new File(AppDirectories.getThemeZipDirectory(single), "Stars");
        for (String name : new String[]{"d1.png", "d2.png", "thumb.png"}) {
            CreateFixture.photo(new File(stars, name), 400, 400, Color.GREEN);
        }
        // The pack's name comes back in the "result" extra.
        shadowOf(single).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Stars"));
        idle(300);
        assertEquals("Stars", MyApplication.currentTitle);
        // Three files give two items, so thumb.png is not listed as a theme image.
        assertEquals(2, ((RecyclerView) single.findViewById(R.id.recycle_Effect)).getAdapter().getItemCount());
        ImageView overlay = single.findViewById(R.id.ivOverlay);
        // The overlay now shows the pack's first image, which is exactly green at (10,10).
        assertEquals(Color.GREEN, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(10, 10));

        // Offline, the same button only shows a toast and starts nothing.
        CreateFixture.offline();
        click(single, R.id.llMoreEffect);
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(single).getNextStartedActivityForResult());
    }

    @Test
    public void trackCutInTheMusicScreenReplacesTheDefaultTrackInTheExport() throws Exception {
        SingleActivity single = open();
        // The music button first reveals the change-music panel; the change button inside it opens
        // the music screen with request code 101.
        click(single, R.id.lin_img_AddMusic_click);
        assertEquals(View.VISIBLE, single.findViewById(R.id.llChangeMusic).getVisibility());
        ShadowActivity.IntentForResult music = clickForResult(single, R.id.imgChangeMusic, audio_activity_tab.class, 101);
        // The music screen leaves its cut, here a silent one, where the editors play it from.
        ffmpeg("-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "3",
                new File(StorageHelper.magicDir, ".temp_audio/Video_music.mp3").getAbsolutePath());
        shadowOf(single).receiveResult(music.intent, Activity.RESULT_OK, new Intent());
        idle(100);

        File video = new File(export(single).getStringExtra(AppConstants.savedFilePathKey));
        // ffmpeg's volumedetect filter measures the exported audio; "-f null -" throws the decoded
        // output away. redirectErrorStream is set because ffmpeg writes its report to stderr.
        Process volume = new ProcessBuilder("ffmpeg", "-i", video.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        String report = new String(volume.getInputStream().readAllBytes());
        // -91.0 dB is what volumedetect reports for all-zero 16-bit samples, so the silent cut,
        // and not the default track, ended up in the video.
        assertTrue(report, report.contains("max_volume: -91.0 dB"));
    }

    @Test
    public void exportThatFfmpegRejectsOpensNoSaveScreen() throws Exception {
        SingleActivity single = open();
        // A theme folder without its images.
        for (File image : new File(AppDirectories.getThemeZipDirectory(single), "theme1").listFiles()) {
            image.delete();
        }
        click(single, R.id.crd_export);
        // Waits the full 3 s, letting both the main looper and the background export run, because
        // a failure starts no screen the test could wait for.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(50);
        }
        assertNull(shadowOf(single).getNextStartedActivity());
        assertFalse(single.isFinishing());
        // No partial video may be left in the saved folder.
        assertEquals(0, new File(AppUtils.getSavedVideosFolder(single)).list().length);
        // Both the progress dialog and the failure toast must be dealt with.
        assertFalse(single.dialog_save.isShowing());
        assertEquals(single.getString(R.string.create_export_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aThemeTapReleasesThePlayerItReplaces() throws Exception {
        // Every media source gets an 8000 ms duration and no preparation delay, so the shadow
        // player can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        SingleActivity single = open();
        // The editor keeps its player in a static field, which the theme tap replaces.
        MediaPlayer first = SingleActivity.mp;
        assertTrue(first.isPlaying());
        item(single, R.id.recycle_Effect, 0).performClick();
        assertNotSame(first, SingleActivity.mp);
        // END is the shadow player's state after release(), so the replaced player was released
        // and not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(SingleActivity.mp.isPlaying());
    }

    @Test
    public void backAsksFirstThenLeavesWithThePhotoEditor() throws Exception {
        SingleActivity single = open();
        // Opened from the photo editor, the screen is not its task's root.
        shadowOf(single).setIsTaskRoot(false);
        Activity editor = Robolectric.buildActivity(Activity.class).create().get();
        // A plain activity is registered as the photo editor, so that its closing can be checked.
        EditPhotosActivity.currentActivity = editor;
        click(single, R.id.img_editor_Back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative answer keeps the editor open.
        assertFalse(single.isFinishing());

        click(single, R.id.img_editor_Back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving takes effect only after some idle time; then both screens are closing.
        idle(1000);
        assertTrue(editor.isFinishing());
        assertTrue(single.isFinishing());
    }
}
