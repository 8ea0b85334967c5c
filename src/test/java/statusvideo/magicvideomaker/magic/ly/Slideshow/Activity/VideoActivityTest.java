/*
 * Covers the video editor from a picked clip to the save screen, using ffmpeg to make and probe
 * real files. Each test grants storage, writes a clip with clip, and registers its length with
 * ShadowMediaMetadataRetriever, because Robolectric cannot read media. It opens VideoActivity
 * through OptionsActivity and waits for saveDialog to close, which marks the end of the square
 * pre-render. It then reuses SingleActivityTest's decorate, export and assertDecorated. Native
 * graphics mode gives real pixels, so exported frames can be checked for colour.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.assertSaveScreenPlays;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.click;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.clickForResult;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.ffmpeg;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.frame;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.item;
import static statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.SingleActivityTest.assertDecorated;
import static statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.SingleActivityTest.decorate;
import static statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.SingleActivityTest.export;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;

/**
 * The video editor: a picked video is pre-rendered by ffmpeg to a blurred square, gets a theme, a
 * frame, a text and a sticker and is exported by ffmpeg to a video that the save screen plays; the
 * sticker store's pack and the sticker categories.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
    @Before
    public void setUp() {
        // Clips are written to and read from external storage, so each test grants storage access
        // first.
        CreateFixture.grantStorage();
    }

    /**
     * A two-second blue clip with sound, made on the device. Robolectric's media framework reads
     * no files, so it is told the clip's length.
     */
    static File clip(String name) throws Exception {
        return clip(name, 2000);
    }

    static File clip(String name, int millis) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        clip.getParentFile().mkdirs();
        // The seconds use floating division, so 500 ms becomes 0.5 rather than 0. Two lavfi inputs
        // give a 320x240 blue picture at 25 fps and a sine tone, which becomes the audio track.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x240:d=" + millis / 1000.0 + ":r=25", "-f", "lavfi", "-i",
                "sine=duration=" + millis / 1000.0, "-pix_fmt", "yuv420p", clip.getAbsolutePath());
        // The duration is keyed by absolute path, so the editor must query that exact path to see
        // it.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), METADATA_KEY_DURATION, String.valueOf(millis));
        return clip;
    }

    /** The editor on a clip, as the source chooser opens it after its own setup. */
    static VideoActivity open(File clip) {
        // The options screen is set up first so its setup has run, and it is the context the
        // editor's intent comes from.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        Intent intent = new Intent(options, VideoActivity.class).putExtra("videoPath", clip.getAbsolutePath());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void decoratedVideoIsExportedThroughFfmpegAndTheSaveScreenPlaysIt() throws Exception {
        VideoActivity video = open(clip("clip.mp4"));
        // The save dialog shows during pre-rendering, so its closing means the square clip is done
        // or the render has failed.
        CreateFixture.waitUntil(() -> !video.saveDialog.isShowing());
        File square = new File(video.tempVideoPath);
        // The probe text starts with the video size and then an audio line: the square is 400x400
        // and keeps the clip's sound.
        assertTrue(CreateFixture.probe(square).startsWith("video 400 400\naudio"));
        // The pre-rendered square is a new file, so its length must be registered too before
        // export reads it.
        ShadowMediaMetadataRetriever.addMetadata(square.getAbsolutePath(), METADATA_KEY_DURATION, "2000");

        decorate(video);
        Intent saved = export(video);
        // The default of true means the assertion passes only if the extra is really set to false.
        assertEquals(false, saved.getBooleanExtra("backpressed", true));
        File exported = new File(saved.getStringExtra(AppConstants.savedFilePathKey));
        assertTrue(CreateFixture.probe(exported).startsWith("video 400 400\naudio"));
        // Frame 0 must show the decorations over the clip's blue.
        assertDecorated(frame(exported, 0), Color.BLUE);
        assertTrue(video.progressText.getText().toString().endsWith("%"));
        assertSaveScreenPlays(saved);
    }

    @Test
    public void clipShorterThanASecondIsPreparedAndExported() throws Exception {
        VideoActivity video = open(clip("short.mp4", 500));
        CreateFixture.waitUntil(() -> !video.saveDialog.isShowing());
        // The square gets the short clip's 500 ms so the export reads a length under one second.
        ShadowMediaMetadataRetriever.addMetadata(video.tempVideoPath, METADATA_KEY_DURATION, "500");
        File exported = new File(export(video).getStringExtra(AppConstants.savedFilePathKey));
        assertTrue(CreateFixture.probe(exported).startsWith("video 400 400"));
    }

    @Test
    public void ffmpegFailuresCloseTheProgressAndSaySo() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "Movies/broken.mp4");
        broken.getParentFile().mkdirs();
        // The text bytes are no video, so ffmpeg's pre-render fails.
        Files.write(broken.toPath(), "not a video".getBytes());
        VideoActivity video = open(broken);
        CreateFixture.waitUntil(() -> !video.saveDialog.isShowing());
        assertEquals(video.getString(R.string.create_export_failed), ShadowToast.getTextOfLatestToast());

        // The export has no square clip to read either.
        ShadowToast.reset();
        click(video, R.id.crd_export);
        CreateFixture.waitUntil(() -> !video.saveDialog.isShowing());
        assertEquals(video.getString(R.string.create_export_failed), ShadowToast.getTextOfLatestToast());
        // No activity starts after a failed export, so the save screen never opens.
        assertNull(shadowOf(video).getNextStartedActivity());
    }

    @Test
    public void stickerStorePackAndACategoryTapEachListThatCategorysStickers() throws Exception {
        VideoActivity video = open(clip("clip.mp4"));
        CreateFixture.waitUntil(() -> !video.saveDialog.isShowing());
        click(video, R.id.lin_addStickers_clik);
        RecyclerView stickers = video.findViewById(R.id.rvselect_strickers);
        // Four stickers are listed before any pack exists.
        assertEquals(4, stickers.getAdapter().getItemCount());
        ShadowActivity.IntentForResult store = clickForResult(video, R.id.stickerMore, StickerStoreActivity.class, 444);

        // The store unpacks a pack of two stickers and names it.
        File shapes = new File(AppDirectories.getStickerDirectory(video), "Shapes");
        // Three files are written, yet the list below shows two, so thumb.png is not listed as a
        // sticker.
        for (String name : new String[]{"thumb.png", "bar.png", "square.png"}) {
            CreateFixture.photo(new File(shapes, name), 64, 64, Color.GREEN);
        }
        // The pack name comes back in the "result" extra, as the store returns it.
        shadowOf(video).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Shapes"));
        assertEquals(2, stickers.getAdapter().getItemCount());

        // A tap on each category lists its stickers: the bundled four, then the pack's two.
        Set<Integer> counts = new HashSet<>();
        // The counts go into a set, so the check holds whichever of the two positions holds the
        // bundled category.
        for (int position = 0; position < 2; position++) {
            item(video, R.id.rvcat_strickers, position).performClick();
            counts.add(stickers.getAdapter().getItemCount());
        }
        assertEquals(new HashSet<>(Arrays.asList(2, 4)), counts);
    }
}
