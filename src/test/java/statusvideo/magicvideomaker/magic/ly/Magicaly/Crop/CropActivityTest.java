/*
 * Robolectric tests of the crop screen. setUp writes two photos, picks a template and puts both
 * paths in MyApplication.selectedImagePaths, the list the screen walks on launch. Each test builds
 * CropActivity and waits until the done button appears. It clicks once per photo, then checks the
 * crops in VideoCreatingActivity.imagePaths and the screen the activity started or the result it
 * returned. The DeviceImages shadow lets the crop see the real pixels of each photo.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.VideoCreatingActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, so getPixel on the written crops tells the
 * colours apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropActivityTest.DeviceImages.class)
public class CropActivityTest {
    /** Reads the photo as the device does; Robolectric's own answer is a blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceImages {
        /**
         * Opens the uri through the resolver and decodes it, closing the stream either way.
         * BitmapFactory returns null for bytes it cannot decode, which the unreadable-photo test
         * depends on.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Written fresh in setUp for every test, first and second in the selected list.
     */
    private File landscape;
    private File portrait;

    @Before
    public void setUp() throws Exception {
        File pictures = MyApplication.getAppContext().getExternalCacheDir();
        // A wide photo: red and blue edges around a green middle that holds the centred 9:16 frame.
        landscape = CreateFixture.photo(new File(pictures, "wide.png"), 800, 600,
                new int[]{Color.RED, Color.GREEN, Color.BLUE}, new int[]{200, 600, 800});
        // 270x480 is already 9:16 (270/480 = 0.5625), so the crop only scales it, by 2 to reach
        // 540x960, and loses nothing.
        portrait = CreateFixture.photo(new File(pictures, "tall.png"), 270, 480, Color.YELLOW);
        // The template's frame sets the crop size, which the assertions expect to be 540x960.
        BaseVideoActivity.selectedVideo = CreateFixture.template(MyApplication.getAppContext(), "heart_glow");
        // The order here is the order the screen crops in, so the wide photo becomes image0.png.
        MyApplication.selectedImagePaths = new ArrayList<>(Arrays.asList(landscape.getAbsolutePath(), portrait.getAbsolutePath()));
    }

    /**
     * Visibility of imgDone is the sign that the current photo is loaded; clicking earlier could
     * act before the photo is shown.
     */
    private static void cropWhenLoaded(CropActivity activity) throws InterruptedException {
        View done = activity.findViewById(R.id.imgDone);
        CreateFixture.waitUntil(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
    }

    /**
     * Decodes the whole file again on every call.
     */
    private static int pixel(String path, int x, int y) throws IOException {
        return CreateFixture.bitmap(path).getPixel(x, y);
    }

    @Test
    public void cropsEachPhotoToTheTemplatesFrameThenOpensTheEditor() throws Exception {
        // No isFromEdit extra, so the screen runs in its normal mode rather than edit mode.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent()).setup().get();
        cropWhenLoaded(activity);
        // The second click is for the second photo, shown after the first is cropped.
        cropWhenLoaded(activity);

        assertEquals(2, VideoCreatingActivity.imagePaths.size());
        for (String path : VideoCreatingActivity.imagePaths) {
            Bitmap cropped = CreateFixture.bitmap(path);
            assertEquals(540, cropped.getWidth());
            assertEquals(960, cropped.getHeight());
        }
        // The wide photo lost its sides to the 9:16 frame instead of being squeezed into it.
        String first = VideoCreatingActivity.imagePaths.get(0);
        assertTrue(first.endsWith("image0.png"));
        // A full-height 9:16 frame on the 600-pixel-high photo is 337.5 wide, centred on 400, so
        // about x 231 to 569. Both samples near the edges of the 540-wide crop therefore come from
        // the green middle.
        assertEquals(Color.GREEN, pixel(first, 2, 480));
        assertEquals(Color.GREEN, pixel(first, 537, 480));
        // The 2x scale puts the centre of the tall photo at 270,480.
        assertEquals(Color.YELLOW, pixel(VideoCreatingActivity.imagePaths.get(1), 270, 480));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCreatingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fullModeKeepsTheWholePhotoInTheFrame() throws Exception {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent()).setup().get();
        CreateFixture.waitUntil(() -> activity.findViewById(R.id.imgDone).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnFull).performClick();
        // btnFull shows layoutFull before the crop is taken.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFull).getVisibility());
        CreateFixture.idle(100);
        cropWhenLoaded(activity);

        Bitmap fitted = CreateFixture.bitmap(VideoCreatingActivity.imagePaths.get(0));
        assertEquals(540, fitted.getWidth());
        assertEquals(960, fitted.getHeight());
        // Fitting 800x600 whole into 540x960 scales it by 540/800 = 0.675. Output x=20 then reads
        // source x≈30 (red) and x=520 reads x≈770 (blue), at y=480 inside the 405-high band.
        assertEquals(Color.RED, fitted.getPixel(20, 480));
        assertEquals(Color.BLUE, fitted.getPixel(520, 480));
    }

    @Test
    public void inEditModeReplacesTheChosenSlotAndReturns() throws Exception {
        // After a reorder the first slot holds the crop that was made for the second.
        File kept = CreateFixture.photo(new File(AppUtils.getAppFolderPath(MyApplication.getAppContext()), "image1.png"), 54, 96, Color.BLUE);
        // Slot 0 already holds a file named image1.png, the name a crop for index 1 could take.
        VideoCreatingActivity.imagePaths = new ArrayList<>(Arrays.asList(kept.getPath(), "old.png"));
        // Slot 1 is the one to replace.
        VideoCreatingActivity.selectedIndex = 1;
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("isFromEdit", true)).setup().get();
        cropWhenLoaded(activity);

        assertEquals(kept.getPath(), VideoCreatingActivity.imagePaths.get(0));
        // Still blue, so the new crop did not overwrite the file in slot 0.
        assertEquals(Color.BLUE, pixel(kept.getPath(), 10, 10));
        // Yellow shows the replacement came from the second selected path, the tall photo.
        assertEquals(Color.YELLOW, pixel(VideoCreatingActivity.imagePaths.get(1), 10, 10));
        // In edit mode the screen returns RESULT_OK and finishes instead of opening the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftWithAMessage() throws Exception {
        File broken = new File(MyApplication.getAppContext().getExternalCacheDir(), "broken.png");
        // Text bytes, so decoding the file yields no bitmap.
        Files.write(broken.toPath(), "not a picture".getBytes());
        MyApplication.selectedImagePaths = new ArrayList<>(Arrays.asList(broken.getAbsolutePath()));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent()).setup().get();
        // Waits for either outcome so the test ends even if the screen wrongly shows the done
        // button.
        CreateFixture.waitUntil(() -> activity.isFinishing() || activity.findViewById(R.id.imgDone).getVisibility() == View.VISIBLE);

        assertTrue(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(VideoCreatingActivity.imagePaths.isEmpty());
    }

    @Test
    public void backLeavesWithoutAddingAPhoto() throws Exception {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent()).setup().get();
        CreateFixture.waitUntil(() -> activity.findViewById(R.id.imgDone).getVisibility() == View.VISIBLE);
        // Back ends the screen without cropping, adding a path or starting the editor.
        activity.findViewById(R.id.imgBack).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(VideoCreatingActivity.imagePaths.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
