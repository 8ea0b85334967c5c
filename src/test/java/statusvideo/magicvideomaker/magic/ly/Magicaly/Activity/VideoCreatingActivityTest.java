/*
 * Tests the editor screen, which fills a template with chosen photos and a song and renders the
 * video. setUp unpacks the heart_glow template, makes a red and a blue 540×960 photo and puts
 * their paths in the static VideoCreatingActivity.imagePaths before each screen is built. open
 * waits for the player frame, and export taps next, then a button of the export dialog, and waits
 * for either a started screen or a toast. The rendered files are checked with ffprobe stream lists
 * and single pixels from ffmpeg. Further tests cover reordering, song choice, watermark, progress,
 * a failed render, empty slots, leaving early and replacing a photo.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Statistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import model.AudioItem;
import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.SlideshowTouchCallback;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery.PhotoChooseActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ItemTouchListener;
import utils.MediaPathUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCreatingActivityTest {
    /**
     * Both photos sit in the external cache; the failed-render test deletes the blue one.
     */
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        // The template is unpacked into the app folder and set as the selected video before any
        // screen is built.
        BaseVideoActivity.selectedVideo = CreateFixture.template(MyApplication.getAppContext(), "heart_glow");
        File cropped = MyApplication.getAppContext().getExternalCacheDir();
        red = CreateFixture.photo(new File(cropped, "image0.png"), 540, 960, Color.RED);
        blue = CreateFixture.photo(new File(cropped, "image1.png"), 540, 960, Color.BLUE);
        // The slot list is static and read by the screen, so it is replaced fresh for each test;
        // the order here is red then blue.
        VideoCreatingActivity.imagePaths = new ArrayList<>(Arrays.asList(red.getAbsolutePath(), blue.getAbsolutePath()));
    }

    private static VideoCreatingActivity open() throws InterruptedException {
        VideoCreatingActivity activity = Robolectric.buildActivity(VideoCreatingActivity.class).setup().get();
        View player = activity.findViewById(R.id.cv_player_parent);
        // The player frame becoming visible marks the project as loaded and the screen ready for
        // taps.
        CreateFixture.waitUntil(() -> player.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps next, then the given button of the export dialog, and waits for the export to end. */
    private static Intent export(VideoCreatingActivity activity, int button) throws InterruptedException {
        // Clears earlier started screens so a stale intent is not taken for this export's result.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.cv_next).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // It waits for a screen or a toast. On failure only the toast comes, so the get returns
        // null.
        CreateFixture.waitUntil(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void reorderedPhotosAndTheChosenSongAreRenderedAndOpenedOnTheSaveScreen() throws Exception {
        VideoCreatingActivity activity = open();

        // Drag the second photo in front of the first.
        CreateFixture.item(activity, R.id.rv_image_selection, 0);
        RecyclerView slots = activity.findViewById(R.id.rv_image_selection);
        // The same touch callback the list uses, wrapped around its adapter, so a drag can be
        // driven without touch events.
        SlideshowTouchCallback drag = new SlideshowTouchCallback((ItemTouchListener) slots.getAdapter());
        RecyclerView.ViewHolder second = slots.findViewHolderForAdapterPosition(1);
        // Moves slot 1 onto slot 0; clearView then ends the drag, after which imagePaths holds
        // blue first.
        drag.onMove(slots, second, slots.findViewHolderForAdapterPosition(0));
        drag.clearView(slots, second);
        assertEquals(Arrays.asList(blue.getAbsolutePath(), red.getAbsolutePath()), VideoCreatingActivity.imagePaths);

        // The music button opens the device songs, asking for songs as long as the video.
        activity.findViewById(R.id.fl_music_view).performClick();
        ShadowActivity.IntentForResult music = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioListActivity.class.getName(), music.intent.getComponent().getClassName());
        // The song request asks for 4 seconds, the length of the video: two photos of two seconds
        // each.
        assertEquals(4, music.intent.getIntExtra("DURATION", 0));
        // A ten-second tone is made with ffmpeg; the result below names it with a start time of
        // "2".
        File song = CreateFixture.song(new File(activity.getExternalCacheDir(), "tone.mp3"), 10);
        shadowOf(activity).receiveResult(music.intent, Activity.RESULT_OK, new Intent()
                .putExtra(VideoCreatingActivity.startTimeKey, "2")
                .putExtra(VideoCreatingActivity.audioPathKey, MediaPathUtils.getAudioPath(
                        new AudioItem("tone.mp3", song.getAbsolutePath(), 10_000, null, "Tones"))));
        // The music label shows the chosen file's name.
        assertEquals("tone.mp3", ((TextView) activity.findViewById(R.id.tv_change_music)).getText().toString());

        // bt_watch is the export without the watermark; it ends on the save screen with the file
        // path in an extra.
        Intent saved = export(activity, R.id.bt_watch);
        assertEquals(SaveVideoActivity.class.getName(), saved.getComponent().getClassName());
        File video = new File(saved.getStringExtra(AppConstants.savedFilePathKey));
        assertTrue(video.getPath().endsWith(".mp4"));
        // The chosen song (44.1 kHz) comes first, before the template's own music (22.05 kHz).
        assertEquals("video 540 960\naudio 44100\naudio 22050", CreateFixture.probe(video));
        // The photos appear in their new order, two seconds each.
        assertTrue(Arrays.toString(CreateFixture.pixel(video, 1.0, 270, 480)), CreateFixture.pixel(video, 1.0, 270, 480)[2] > 200);
        // At 1.0 s the first slot, now blue, is on screen; at 3.0 s it is the second slot, now
        // red.
        assertTrue(CreateFixture.pixel(video, 3.0, 270, 480)[0] > 200);
        // The export's progress dialog is closed once the save screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SaveVideoActivity saveScreen = Robolectric.buildActivity(SaveVideoActivity.class, saved).setup().get();
        // The save screen accepts the intent and does not finish at once.
        assertFalse(saveScreen.isFinishing());
    }

    @Test
    public void plainExportCarriesTheBundledWatermark() throws Exception {
        VideoCreatingActivity activity = open();
        // bt_export is the plain export, and no song is chosen here.
        Intent saved = export(activity, R.id.bt_export);

        File video = new File(saved.getStringExtra(AppConstants.savedFilePathKey));
        // Only the template's own 22050 Hz track is present, since no song was picked.
        assertEquals("video 540 960\naudio 22050", CreateFixture.probe(video));
        // The bundled watermark image is copied to the external files folder for the render.
        assertTrue(new File(activity.getExternalFilesDir(null), "Magicaly/watermark.png").exists());
        // Lower right, where the recipe lays the mark over the red photo; the middle stays red.
        int[] mark = CreateFixture.pixel(video, 1.0, 442, 912);
        // Over pure red, green and blue both above 120 means the pale mark is drawn there.
        assertTrue(Arrays.toString(mark), mark[1] > 120 && mark[2] > 120);
        int[] middle = CreateFixture.pixel(video, 1.0, 270, 480);
        // The middle stays the red photo: high red, low green.
        assertTrue(middle[0] > 200 && middle[1] < 60);
    }

    @Test
    public void progressShowsTheRenderedShareOfTheTemplatesLength() throws Exception {
        VideoCreatingActivity activity = open();
        // The listener is an inner class, so it is made against this activity and posts its update
        // to the main looper.
        VideoCreatingActivity.ProgressListener progress = activity.new ProgressListener();
        // 1000 ms rendered of the template's 4000 ms gives 25%.
        progress.apply(new Statistics(1000));
        // The label update is posted, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25%", activity.progressText.getText().toString());
        // Past the template's 4 seconds the ring stays where it was.
        progress.apply(new Statistics(4100));
        // 4100 ms is past 4000 ms, so the update is dropped and the label keeps its old 25%.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25%", activity.progressText.getText().toString());
    }

    @Test
    public void aFailedRenderClosesTheProgressAndSaysSo() throws Exception {
        VideoCreatingActivity activity = open();
        // With an input photo gone the render can't finish, which drives the failure path.
        assertTrue(blue.delete());

        // null means no screen started; the wait ended on the failure toast.
        assertNull(export(activity, R.id.bt_watch));
        assertEquals(activity.getString(R.string.create_export_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog is gone after the posted close runs.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nextAsksForAnEmptySlotEachTimeUntilItIsFilled() throws Exception {
        // An empty path in slot 0 stands for a slot with no photo yet.
        VideoCreatingActivity.imagePaths = new ArrayList<>(Arrays.asList("", blue.getAbsolutePath()));
        VideoCreatingActivity activity = open();
        // Two rounds show that the prompt comes back on every tap, not only the first.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.cv_next).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertNotNull(ask.findViewById(R.id.bt_yes));
            // Dismissing the prompt leaves the slot empty, so the next tap must ask again.
            ask.dismiss();
        }
    }

    @Test
    public void backBeforeTheProjectHasLoadedAsksToLeave() throws Exception {
        // Only create() runs, not setup(), so the project has not loaded when back is pressed.
        VideoCreatingActivity activity = Robolectric.buildActivity(VideoCreatingActivity.class).create().get();
        activity.onBackPressed();
        // Confirming the leave prompt finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingASlotReplacesItsPhotoThroughThePicker() throws Exception {
        VideoCreatingActivity activity = open();
        // Slot 1's view comes from a laid-out list so its holder exists to be tapped.
        CreateFixture.item(activity, R.id.rv_image_selection, 1).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoChooseActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is told it is editing one slot rather than choosing a new set.
        assertTrue(picker.intent.getBooleanExtra("isFromEdit", false));
        // The tapped slot's index is kept in a static field, where the picker's result can be
        // applied to that slot.
        assertEquals(1, VideoCreatingActivity.selectedIndex);
    }
}
