/*
 * Robolectric tests that drive the slideshow editor end to end. setUp clears the static lists
 * MyApplication and AppUtils keep between screens and gives every track an 8 s length. open()
 * places three photos in a fake media store and walks the screens up to the editor. The helpers
 * read the frames the render writes under MultiplePhotosActivity.tempDir and the bitmap an
 * ImageView shows. Tests then act on the editor and check its views, files, player state, toasts
 * and started intents, and, for the export, pixels probed from the written mp4.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.assertSaveScreenPlays;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.click;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.clickForResult;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.follow;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.idle;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.item;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.near;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.FakeMediaStore;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery.GalleryActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.Crop_cutteraudio_activity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.audio_activity_tab;

/**
 * The multi-photo editor: photos made on the device reach it through the chooser, the gallery and
 * the arranger; it renders their transitions in the chosen style, lays a theme, a frame, a sticker
 * and a text over them and exports an mp4 through ffmpeg that the save screen plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplePhotosTest {
    /**
     * The colours of the three photos in pick order; the third is the one the class comment calls
     * purple.
     */
    private static final int[] PHOTOS = {Color.rgb(255, 128, 0), Color.rgb(0, 128, 255), Color.rgb(128, 0, 255)};
    private static final int ORANGE = PHOTOS[0];
    private static final int BLUE = PHOTOS[1];
    /**
     * The border colour of frame 3 that the frame tests sample.
     */
    private static final int GREEN_FRAME = 0xFF4CAF50;

    @Before
    public void setUp() {
        // Storage access is granted before any screen touches external storage.
        CreateFixture.grantStorage();
        // A fresh start of the app: nothing picked or placed yet.
        MyApplication.imagePaths.clear();
        MyApplication.tempPaths.clear();
        MyApplication.mediaList.clear();
        AppUtils.stickerItems.clear();
        // Robolectric's player knows no media by itself: every track lasts 8 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    /**
     * Three photos made on the device (orange, blue, purple) are picked oldest first in the
     * gallery and go through the arranger to the editor, which is returned once it has rendered.
     */
    private static MultiplePhotosActivity open() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (int i = 0; i < PHOTOS.length; i++) {
            // Each photo is 400x300 and gets a value of 1000 + i, so p2 is listed first in the
            // gallery.
            store.addImage(CreateFixture.photo(new File(camera, "p" + i + ".png"), 400, 300, PHOTOS[i]), 1000 + i);
        }
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        click(options, R.id.relMultiple);
        GalleryActivity gallery = follow(options, GalleryActivity.class);
        // Tapping positions 2, 1, 0 with the newest listed first picks orange, blue and purple in
        // that order.
        for (int position = PHOTOS.length - 1; position >= 0; position--) {
            item(gallery, R.id.gridview_sub, position).performClick();
        }
        click(gallery, R.id.iv_next);
        ArrangePhotosActivity arrange = follow(gallery, ArrangePhotosActivity.class);
        click(arrange, R.id.iv_next);
        MultiplePhotosActivity multi = follow(arrange, MultiplePhotosActivity.class);
        // Returns only after rendering, so tests see finished frames.
        awaitRender(multi);
        return multi;
    }

    private static void awaitRender(MultiplePhotosActivity multi) throws InterruptedException {
        // The processing panel hides once the render is done; waitUntil polls until then.
        CreateFixture.waitUntil(() -> multi.processingPanel.getVisibility() == View.GONE);
    }

    /**
     * One subfolder per rendered transition, as the folder counts in the tests show.
     */
    private static File effects(Context context) {
        return new File(MultiplePhotosActivity.tempDir, context.getString(R.string.effect_folder));
    }

    /** Frame of a transition as the render wrote it. */
    private static Bitmap frame(Context context, int transition, int frame) {
        // Transition 1, frame 19 resolves to IMG_001/img19.jpg.
        return BitmapFactory.decodeFile(new File(effects(context), String.format("IMG_%03d/img%02d.jpg", transition, frame))
                .getAbsolutePath());
    }

    private static Bitmap shown(Activity activity, int id) {
        // The casts need a BitmapDrawable; the no-frame check relies on one whose bitmap is null,
        // since a null drawable would throw here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void photosMadeOnTheDeviceBecomeTransitionsThatThePreviewPlaysWithTheDefaultTrack() throws Exception {
        MultiplePhotosActivity multi = open();
        // One transition into each photo (the first from the first photo to itself), 20 frames each.
        assertEquals(3, effects(multi).list().length);
        // 3 transitions of 20 frames give 60 slides.
        assertEquals(60, multi.slideItems.size());
        assertTrue(near(ORANGE, frame(multi, 1, 0).getPixel(200, 200)));
        // Transition 1 runs from orange at frame 0 to blue at frame 19.
        assertTrue(near(BLUE, frame(multi, 1, 19).getPixel(200, 200)));

        idle(600);
        assertTrue(near(ORANGE, shown(multi, R.id.img_preview).getPixel(200, 200)));
        // Shortly after rendering, the preview shows the first photo and the default track plays.
        assertTrue(multi.mediaPlayer.isPlaying());
        assertEquals("Default.mp3", ((TextView) multi.findViewById(R.id.txtTitle)).getText().toString());
        idle(3000);
        // After 3 more seconds the preview is past the 20 frames of the first transition.
        assertTrue(multi.currentIndex > 20);
    }

    @Test
    public void aPickedStyleRendersItsOwnTransition() throws Exception {
        MultiplePhotosActivity multi = open();
        // A camera style: strips slide one after another, half way the left ones show the blue photo.
        item(multi, R.id.recycle_style, 12).performClick();
        awaitRender(multi);
        // Frame 10 of 20 is the half-way point the assertions sample.
        Bitmap strips = frame(multi, 1, 10);
        assertTrue(near(BLUE, strips.getPixel(25, 210)));
        assertTrue(near(ORANGE, strips.getPixel(375, 210)));

        // A mask style renders one transition fewer: bands fill from their tops.
        item(multi, R.id.recycle_style, 37).performClick();
        awaitRender(multi);
        assertEquals(2, effects(multi).list().length);
        Bitmap bands = frame(multi, 0, 10);
        // At x=375 the band is blue at y=210 and still orange at y=230, so its fill has passed 210
        // but not 230.
        assertTrue(near(BLUE, bands.getPixel(375, 210)));
        assertTrue(near(ORANGE, bands.getPixel(375, 230)));
    }

    @Test
    public void aThemeFromTheStoreAndAFrameAreLaidOverThePreview() throws Exception {
        MultiplePhotosActivity multi = open();
        // The store is opened for a result with request code 100.
        ShadowActivity.IntentForResult request = clickForResult(multi, R.id.llMoreEffect, EffectStoreActivity.class, 100);
        // The store unpacks the downloaded theme into its own folder and names it.
        File hearts = new File(AppDirectories.getThemeZipDirectory(multi), "hearts");
        CreateFixture.photo(new File(hearts, "thumb.png"), 64, 64, Color.RED);
        CreateFixture.photo(new File(hearts, "d1.png"), 400, 400, Color.RED);
        CreateFixture.photo(new File(hearts, "d2.png"), 400, 400, Color.RED);
        // The store's result names the unpacked folder in the "result" extra.
        shadowOf(multi).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "hearts"));
        idle(300);
        // The effect list holds two entries once the new theme is added.
        assertEquals(2, ((RecyclerView) multi.findViewById(R.id.recycle_Effect)).getAdapter().getItemCount());
        // The red theme images are now drawn over the preview.
        assertEquals(Color.RED, shown(multi, R.id.ivOverlay).getPixel(200, 200));

        item(multi, R.id.recycle_Frame, 3).performClick();
        Bitmap frame = shown(multi, R.id.mIvFrame);
        // Frame 3 is shown 400 wide, with the border at x=5 and a transparent centre.
        assertEquals(400, frame.getWidth());
        assertEquals(GREEN_FRAME, frame.getPixel(5, 200));
        assertEquals(Color.TRANSPARENT, frame.getPixel(200, 200));
        // The first entry is no frame.
        item(multi, R.id.recycle_Frame, 0).performClick();
        assertNull(shown(multi, R.id.mIvFrame));
    }

    @Test
    public void aStickerAndATextArePlacedOnTheVideo() throws Exception {
        MultiplePhotosActivity multi = open();
        FrameLayout placed = multi.findViewById(R.id.llContainer);
        click(multi, R.id.lin_addStickers_clik);
        item(multi, R.id.rvselect_strickers, 0).performClick();
        idle(100);
        // The chosen sticker is added to the container as one view.
        assertEquals(1, placed.getChildCount());

        click(multi, R.id.lin_addText_clik);
        ShadowActivity.IntentForResult request = shadowOf(multi).getNextStartedActivityForResult();
        // The text screen is opened for a result with request code 5555.
        assertEquals(5555, request.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) text.findViewById(R.id.edText)).setText("Hi");
        click(text, R.id.imgTextOk);
        // The result carries no data, so the added text comes from what TextActivity left behind,
        // not from the intent.
        shadowOf(multi).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(2, placed.getChildCount());
        // The sticker and the text each appear as a view and as an entry in stickerItems.
        assertEquals(2, AppUtils.stickerItems.size());
        // Both are in the picture that the export lays over the slides.
        Bitmap overlay = BitmapFactory.decodeFile(multi.renderOverlayToFile());
        // The centre is covered by the placed items while the corner stays clear.
        assertTrue(Color.alpha(overlay.getPixel(200, 200)) > 0);
        assertEquals(Color.TRANSPARENT, overlay.getPixel(5, 5));
    }

    @Test
    public void exportWritesTheSlidesWithTheirOverlaysToAnMp4ThatTheSaveScreenPlays() throws Exception {
        MultiplePhotosActivity multi = open();
        item(multi, R.id.recycle_Frame, 3).performClick();
        click(multi, R.id.lin_addStickers_clik);
        item(multi, R.id.rvselect_strickers, 0).performClick();
        // 4 s a slide: 60 frames at 6 a second.
        click(multi, R.id.ivDuration7);
        click(multi, R.id.crd_export);
        // The editor finishes once the export completes and the save screen is started.
        CreateFixture.waitUntil(multi::isFinishing);

        Intent saved = shadowOf(multi).getNextStartedActivity();
        assertEquals(SaveVideoActivity.class.getName(), saved.getComponent().getClassName());
        File video = new File(saved.getStringExtra(AppConstants.savedFilePathKey));
        // The mp4 is written to the saved-videos folder.
        assertEquals(new File(AppUtils.getSavedVideosFolder(multi)), video.getParentFile());
        // The probe shows a 400x400 video stream followed by an audio stream.
        assertTrue(CreateFixture.probe(video).startsWith("video 400 400\naudio"));
        // The last photo, the green frame, the bundled theme's first dot and the sticker.
        assertTrue(near(PHOTOS[2], CreateFixture.pixel(video, 9.9, 200, 70)));
        assertTrue(near(GREEN_FRAME, CreateFixture.pixel(video, 1.0, 5, 200)));
        assertTrue(near(0xFFFFD54F, CreateFixture.pixel(video, 1.0, 40, 40)));
        // At 1 s the centre differs from the bare first photo.
        assertFalse(near(ORANGE, CreateFixture.pixel(video, 1.0, 200, 200)));

        assertSaveScreenPlays(saved);
    }

    @Test
    public void exportThatFfmpegRejectsClosesTheProgressAndSaysSo() throws Exception {
        MultiplePhotosActivity multi = open();
        // A theme folder without its images.
        for (File image : new File(AppDirectories.getThemeZipDirectory(multi), "theme1").listFiles()) {
            image.delete();
        }
        click(multi, R.id.crd_export);
        // Waits for the progress dialog to close after ffmpeg fails.
        CreateFixture.waitUntil(() -> !multi.saveDialog.isShowing());
        assertEquals(multi.getString(R.string.create_export_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(multi).getNextStartedActivity());
        // A failed export keeps the editor open and starts no save screen.
        assertFalse(multi.isFinishing());
    }

    @Test
    public void theEditorOpensWhenNoThemeIsUnpacked() throws Exception {
        // The first editor from open() is only used to reach the theme folder, which is then
        // removed.
        StorageHelper.deleteRecursive(new File(AppDirectories.getThemeZipDirectory(open())));
        // The second editor is built directly and reuses the photos open() left in the shared
        // lists.
        MultiplePhotosActivity multi = Robolectric.buildActivity(MultiplePhotosActivity.class).setup().get();
        awaitRender(multi);
        assertEquals(60, multi.slideItems.size());
    }

    @Test
    public void aPickedTrackReplacesTheDefaultOneUntilItIsDeleted() throws Exception {
        MultiplePhotosActivity multi = open();
        click(multi, R.id.lin_img_AddMusic_click);
        // The music screen is opened for a result with request code 101.
        ShadowActivity.IntentForResult request = clickForResult(multi, R.id.imgChangeMusic, audio_activity_tab.class, 101);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pauses the editor as leaving it for another screen would.
        instrumentation.callActivityOnPause(multi);
        // The trim screen writes the picked part of the song here; the music screen hands its result on.
        File song = CreateFixture.makeSong(multi.getCacheDir(), "beach.mp3", 5);
        Activity trimmer = CreateFixture.trim(new Intent(multi, Crop_cutteraudio_activity.class)
                .putExtra("pos", song.getAbsolutePath()).putExtra("name", "beach.mp3"), 1, 3);
        CreateFixture.waitUntil(trimmer::isFinishing);
        File audio = new File(StorageHelper.magicDir, ".temp_audio");
        File picked = new File(audio, "Video_music.mp3");
        // The trimmer's result is handed to the editor as the music screen's result.
        shadowOf(multi).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        instrumentation.callActivityOnResume(multi);
        // The player now plays the trimmed file.
        assertEquals(DataSource.toDataSource(multi, Uri.parse(picked.getAbsolutePath())),
                shadowOf(multi.mediaPlayer).getDataSource());
        assertEquals("beach.mp3", ((TextView) multi.findViewById(R.id.txtTitle)).getText().toString());
        // The delete icon is fully opaque only while a picked track is in use; with the default
        // track it is 0.3.
        assertEquals(1.0F, multi.findViewById(R.id.imgDelete).getAlpha(), 0);

        // Kept because deleting replaces the player; the END state shows the old one was released.
        MediaPlayer pickedPlayer = multi.mediaPlayer;
        click(multi, R.id.imgDelete);
        assertFalse(picked.exists());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(pickedPlayer).getState());
        assertEquals("Default.mp3", ((TextView) multi.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(0.3F, multi.findViewById(R.id.imgDelete).getAlpha(), 0);
        // The default track is written whole for the export.
        try (InputStream raw = multi.getResources().openRawResource(R.raw._2)) {
            // The default track is copied byte for byte to temp.mp3.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(audio, "temp.mp3").toPath()));
        }
    }

    @Test
    public void aNewSlideshowStartsWithTheDefaultTrack() throws Exception {
        File song = CreateFixture.makeSong(MyApplication.getAppContext().getCacheDir(), "beach.mp3", 5);
        Activity trimmer = CreateFixture.trim(new Intent(MyApplication.getAppContext(), Crop_cutteraudio_activity.class)
                .putExtra("pos", song.getAbsolutePath()).putExtra("name", "beach.mp3"), 1, 3);
        // A trimmed file is left behind before any slideshow exists.
        CreateFixture.waitUntil(trimmer::isFinishing);
        MultiplePhotosActivity multi = open();
        // A new slideshow does not pick up that leftover file.
        assertEquals("Default.mp3", ((TextView) multi.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(0.3F, multi.findViewById(R.id.imgDelete).getAlpha(), 0);
    }

    @Test
    public void photosChangedInTheArrangerAreRenderedAgain() throws Exception {
        MultiplePhotosActivity multi = open();
        click(multi, R.id.lin_img_AddImage);
        ShadowActivity.IntentForResult request = shadowOf(multi).getNextStartedActivityForResult();
        // The arranger is opened for a result with request code 4444.
        assertEquals(4444, request.requestCode);
        ArrangePhotosActivity arrange = Robolectric.buildActivity(ArrangePhotosActivity.class, request.intent).setup().get();
        item(arrange, R.id.rvVideoAlbum, 2).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(arrange, R.id.iv_next);
        assertEquals(Activity.RESULT_OK, shadowOf(arrange).getResultCode());

        // No data is passed back; the editor rebuilds from the shared photo list.
        shadowOf(multi).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitRender(multi);
        assertEquals(2, effects(multi).list().length);
        // With two photos left, transition 1 still ends on blue.
        assertTrue(near(BLUE, frame(multi, 1, 19).getPixel(200, 200)));
    }

    @Test
    public void theStoresNeedANetwork() throws Exception {
        MultiplePhotosActivity multi = open();
        CreateFixture.offline();
        click(multi, R.id.llMoreEffect);
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        click(multi, R.id.stickerMore);
        // The sticker store is not opened offline either.
        assertNull(shadowOf(multi).getNextStartedActivity());
        // Each of the two taps shows one toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backAsksFirstAndLeavingDropsThePickedPhotos() throws Exception {
        MultiplePhotosActivity multi = open();
        multi.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels leaving, so the editor stays and keeps its three photos.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(multi.isFinishing());
        assertEquals(3, MyApplication.tempPaths.size());

        multi.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(multi.isFinishing());
        assertTrue(MyApplication.tempPaths.isEmpty());
        assertTrue(MyApplication.imagePaths.isEmpty());
    }
}
