package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    /** Picks theme1, the first frame, a text typed in the text screen and the first sticker. */
    static void decorate(Activity editor) {
        item(editor, R.id.recycle_Effect, 0).performClick();
        assertEquals("theme1", MyApplication.currentTitle);
        assertNotNull(((ImageView) editor.findViewById(R.id.ivOverlay)).getDrawable());
        item(editor, R.id.recycle_Frame, 1).performClick();
        assertNotNull(((ImageView) editor.findViewById(R.id.mIvFrame)).getDrawable());

        click(editor, R.id.lin_addText_clik);
        ShadowActivity.IntentForResult textRequest = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5555, textRequest.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textRequest.intent).setup().get();
        ((EditText) text.findViewById(R.id.edText)).setText("Hello");
        idle(100);
        click(text, R.id.imgTextOk);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        shadowOf(editor).receiveResult(textRequest.intent, Activity.RESULT_OK, null);
        idle(100);
        // The text is dragged down, out of the sticker's way.
        View canvas = editor.findViewById(R.id.llContainer);
        float x = canvas.getWidth() / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, x, canvas.getHeight() / 2f);
        touch(canvas, MotionEvent.ACTION_MOVE, x, canvas.getHeight() * 0.85f);
        touch(canvas, MotionEvent.ACTION_UP, x, canvas.getHeight() * 0.85f);

        click(editor, R.id.lin_addStickers_clik);
        item(editor, R.id.rvselect_strickers, 0).performClick();
        idle(100);
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.llContainer)).getChildCount());
    }

    /** Exports and returns the save screen's intent, once ffmpeg has written the video. */
    static Intent export(Activity editor) throws InterruptedException {
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // The text screen, started before.
        }
        click(editor, R.id.crd_export);
        Intent[] next = new Intent[1];
        CreateFixture.waitUntil(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(SaveVideoActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(editor.isFinishing());
        return next[0];
    }

    /** Opens the save screen and waits until its player has loaded the video. */
    static void assertSaveScreenPlays(Intent saved) throws InterruptedException {
        SaveVideoActivity save = Robolectric.buildActivity(SaveVideoActivity.class, saved).setup().get();
        Player player = ((PlayerView) save.findViewById(R.id.pv_video_player)).getPlayer();
        CreateFixture.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void ffmpeg(String... arguments) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(arguments));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** The video's picture at the given second. */
    static Bitmap frame(File video, double second) throws Exception {
        File png = new File(video.getParent(), "frame.png");
        ffmpeg("-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-frames:v", "1", png.getAbsolutePath());
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /**
     * Checks the layers on a picture: the pink frame at the edge, theme1's yellow dot of its first
     * image, the red sticker in the middle and the white text below it.
     */
    static void assertDecorated(Bitmap picture, int background) {
        assertEquals(400, picture.getWidth());
        assertTrue(near(picture.getPixel(5, 200), 0xFFE91E63));
        assertTrue(near(picture.getPixel(40, 40), 0xFFFFD54F));
        assertTrue(near(picture.getPixel(100, 250), background));
        assertTrue(near(picture.getPixel(200, 200), 0xFFE53935));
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
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        File photo = CreateFixture.photo(new File(Environment.getExternalStorageDirectory(), "edited.jpg"), 480, 480, Color.RED);
        Intent intent = new Intent(options, SingleActivity.class).putExtra("processedImagePath", photo.getAbsolutePath());
        SingleActivity single = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
        idle(300);
        return single;
    }

    @Test
    public void decoratedPhotoIsExportedToATenSecondVideoThatTheSaveScreenPlays() throws Exception {
        SingleActivity single = open();
        decorate(single);
        Intent saved = export(single);
        assertTrue(OptionsActivity.activeInstance.isFinishing());

        File video = new File(saved.getStringExtra(AppConstants.savedFilePathKey));
        assertEquals(AppUtils.getSavedVideosFolder(single), video.getParent() + File.separator);
        assertTrue(CreateFixture.probe(video).startsWith("video 400 400\naudio"));
        assertDecorated(frame(video, 0), Color.RED);
        assertTrue(near(frame(video, 9.9).getPixel(100, 250), Color.RED));
        assertSaveScreenPlays(saved);
    }

    @Test
    public void themeStoreOpensOnlyOnlineAndItsPackBecomesTheTheme() throws Exception {
        SingleActivity single = open();
        click(single, R.id.llMoreEffect);
        ShadowActivity.IntentForResult store = shadowOf(single).getNextStartedActivityForResult();
        assertEquals(EffectStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(100, store.requestCode);
        assertFalse("the preview pauses", single.playing);
        assertEquals(View.VISIBLE, single.img_pp.getVisibility());

        // The store unpacks a pack of green images and names it.
        File stars = new File(AppDirectories.getThemeZipDirectory(single), "Stars");
        for (String name : new String[]{"d1.png", "d2.png", "thumb.png"}) {
            CreateFixture.photo(new File(stars, name), 400, 400, Color.GREEN);
        }
        shadowOf(single).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Stars"));
        idle(300);
        assertEquals("Stars", MyApplication.currentTitle);
        assertEquals(2, ((RecyclerView) single.findViewById(R.id.recycle_Effect)).getAdapter().getItemCount());
        ImageView overlay = single.findViewById(R.id.ivOverlay);
        assertEquals(Color.GREEN, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(10, 10));

        ConnectivityManager connectivity = (ConnectivityManager) single.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        click(single, R.id.llMoreEffect);
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(single).getNextStartedActivityForResult());
    }

    @Test
    public void trackCutInTheMusicScreenReplacesTheDefaultTrackInTheExport() throws Exception {
        SingleActivity single = open();
        click(single, R.id.lin_img_AddMusic_click);
        assertEquals(View.VISIBLE, single.findViewById(R.id.llChangeMusic).getVisibility());
        click(single, R.id.imgChangeMusic);
        ShadowActivity.IntentForResult music = shadowOf(single).getNextStartedActivityForResult();
        assertEquals(audio_activity_tab.class.getName(), music.intent.getComponent().getClassName());
        assertEquals(101, music.requestCode);
        // The music screen leaves its cut, here a silent one, where the editors play it from.
        ffmpeg("-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "3",
                new File(StorageHelper.magicDir, ".temp_audio/Video_music.mp3").getAbsolutePath());
        shadowOf(single).receiveResult(music.intent, Activity.RESULT_OK, new Intent());
        idle(100);

        File video = new File(export(single).getStringExtra(AppConstants.savedFilePathKey));
        Process volume = new ProcessBuilder("ffmpeg", "-i", video.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        String report = new String(volume.getInputStream().readAllBytes());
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
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(50);
        }
        assertNull(shadowOf(single).getNextStartedActivity());
        assertFalse(single.isFinishing());
        assertEquals(0, new File(AppUtils.getSavedVideosFolder(single)).list().length);
    }

    @Test
    public void backAsksFirstThenLeavesWithThePhotoEditor() throws Exception {
        SingleActivity single = open();
        // Opened from the photo editor, the screen is not its task's root.
        shadowOf(single).setIsTaskRoot(false);
        Activity editor = Robolectric.buildActivity(Activity.class).create().get();
        EditPhotosActivity.currentActivity = editor;
        click(single, R.id.img_editor_Back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(single.isFinishing());

        click(single, R.id.img_editor_Back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(editor.isFinishing());
        assertTrue(single.isFinishing());
    }
}
