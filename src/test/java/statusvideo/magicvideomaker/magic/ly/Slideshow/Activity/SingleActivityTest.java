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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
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
import java.util.Arrays;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;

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

    static boolean near(int[] rgb, int color) {
        return Math.abs(rgb[0] - Color.red(color)) < 40 && Math.abs(rgb[1] - Color.green(color)) < 40
                && Math.abs(rgb[2] - Color.blue(color)) < 40;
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
        assertEquals("video 400 400\naudio", CreateFixture.probe(video));
        // The photo, the pink frame at the edge, theme1's yellow dot in its first image, and the
        // text and sticker in the middle.
        assertTrue(near(CreateFixture.pixel(video, 0.0, 100, 300), Color.RED));
        assertTrue(near(CreateFixture.pixel(video, 0.0, 5, 200), 0xFFE91E63));
        assertTrue(near(CreateFixture.pixel(video, 0.0, 40, 40), 0xFFFFD54F));
        assertFalse(near(CreateFixture.pixel(video, 0.0, 200, 200), Color.RED));
        assertTrue(near(CreateFixture.pixel(video, 9.5, 100, 300), Color.RED));
        assertSaveScreenPlays(saved);
    }
}
