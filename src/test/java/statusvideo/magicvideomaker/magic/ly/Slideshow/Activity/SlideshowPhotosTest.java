/*
 * Robolectric tests follow photos and a video from the source chooser through the gallery, the
 * arranger, the crop screen and the photo editor to the editors that come next. Each test installs
 * a FakeMediaStore, and photo() adds single-colour camera JPEGs to it, ordered by their dateAdded.
 * The screens share static state in MyApplication: imagePaths, tempPaths, mediaList, sharedBitmap
 * and frameWidth. The arranger's next button copies the photos to img00.jpg, img01.jpg and so on
 * in the .SelectedImage folder. Helpers such as arrange() and edit() set that static state
 * directly, so that one screen can be tested without walking through the ones before it.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.click;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.drag;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.event;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.follow;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.idle;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.item;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.touch;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import statusvideo.magicvideomaker.magic.ly.FakeMediaStore;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery.GalleryActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.SwipeCallback;

/**
 * The slideshow's photo jobs from the source chooser: photos in the device's media store are
 * picked, arranged, cropped, filtered, given a sticker and a text and reach the multi-photo
 * editor; a single photo reaches the single-photo editor; a video reaches the video editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowPhotosTest {
    /**
     * The application, used to grant and deny permissions and to reach its content resolver and
     * files directory.
     */
    private Application app;
    /**
     * The media store that the gallery and the pickers read, installed fresh in each setUp.
     */
    private FakeMediaStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Storage is granted by default; the permission test denies it again.
        store = FakeMediaStore.install();
        // The home screen builds the filter thumbnails at start.
        MyApplication.getInstance().buildThumbnails();
    }

    /** A 400x300 photo of one colour, saved as a camera JPEG and added to the media store. */
    private File photo(String name, int color, long dateAdded) throws IOException {
        // The 400x300 size is not square, so a square crop really changes the shape.
        File file = CreateFixture.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), 400, 300, color);
        // dateAdded sets the order: the gallery lists the newest first.
        store.addImage(file, dateAdded);
        return file;
    }

    private static boolean isGrey(int pixel) {
        // A pixel counts as grey when red differs from green, and green from blue, by less than 8
        // each.
        return Math.abs(Color.red(pixel) - Color.green(pixel)) < 8 && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 8;
    }

    /** Crops at the square ratio and saves, which opens the photo editor. */
    private static EditPhotosActivity cropSquare(CropPhotoActivity crop) {
        // The assertion below proves that ratio position 2 gives a square. Saving hands the
        // cropped bitmap to the photo editor through MyApplication.sharedBitmap.
        item(crop, R.id.rvCropRatio, 2).performClick();
        click(crop, R.id.relRight);
        assertEquals(MyApplication.sharedBitmap.getWidth(), MyApplication.sharedBitmap.getHeight());
        return follow(crop, EditPhotosActivity.class);
    }

    @Test
    public void pickedPhotosAreArrangedEditedAndReachTheMultiPhotoEditor() throws IOException {
        // The dates 1000, 2000 and 3000 put c.jpg at grid position 0 and a.jpg at position 2.
        File first = photo("a.jpg", Color.rgb(255, 128, 0), 1000);
        File second = photo("b.jpg", Color.rgb(0, 128, 255), 2000);
        File third = photo("c.jpg", Color.rgb(128, 0, 255), 3000);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        click(options, R.id.relMultiple);

        // The grid lists the album newest first; the taps pick the photos oldest first.
        GalleryActivity gallery = follow(options, GalleryActivity.class);
        // Tapping positions 2, 1 and 0 picks a, b and c, in that order.
        for (int position = 2; position >= 0; position--) {
            item(gallery, R.id.gridview_sub, position).performClick();
        }
        click(gallery, R.id.iv_next);

        ArrangePhotosActivity arrange = follow(gallery, ArrangePhotosActivity.class);
        assertEquals(3, ((RecyclerView) arrange.findViewById(R.id.rvVideoAlbum)).getAdapter().getItemCount());
        // The edit button on the second row opens the crop screen for b.jpg.
        item(arrange, R.id.rvVideoAlbum, 1).findViewById(R.id.imgEdit).performClick();
        EditPhotosActivity edit = cropSquare(follow(arrange, CropPhotoActivity.class));

        // A grey filter, a sticker in the middle, then a text that is dragged down.
        item(edit, R.id.rvFilter, 1).findViewById(R.id.imgThumb).performClick();
        // The sticker comes from the first item of the sticker list.
        click(edit, R.id.llSticker);
        item(edit, R.id.rvselect_strickers, 0).performClick();
        click(edit, R.id.llFontSticker);
        // The text button starts the text screen for a result; the test builds that screen from
        // the same intent.
        ShadowActivity.IntentForResult textRequest = shadowOf(edit).getNextStartedActivityForResult();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textRequest.intent).setup().get();
        ((EditText) text.findViewById(R.id.edText)).setText("Hi");
        idle(100);
        click(text, R.id.imgTextOk);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The result goes back with no data intent, as in the editor's own flow.
        shadowOf(edit).receiveResult(textRequest.intent, Activity.RESULT_OK, null);
        idle(100);
        View canvas = edit.findViewById(R.id.llContainer);
        // The text starts at the canvas centre, on top of the sticker, and is dragged to 85% of
        // the height.
        drag(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f, canvas.getHeight() * 0.85f);
        // Next finishes the photo editor and returns to the arranger.
        click(edit, R.id.iv_next);
        assertTrue(edit.isFinishing());

        click(arrange, R.id.iv_next);
        assertEquals(MultiplePhotosActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
        File selected = new File(StorageHelper.magicDir, ".SelectedImage");
        // Unedited photos are copied unchanged, so their byte lengths match. The files are
        // numbered by position, so a.jpg is img00.jpg and c.jpg is img02.jpg.
        assertEquals(first.length(), new File(selected, "img00.jpg").length());
        assertEquals(third.length(), new File(selected, "img02.jpg").length());
        // The edited middle photo is saved at the frame width, grey at the corner (5,5) and
        // coloured in the middle where the sticker sits.
        Bitmap edited = BitmapFactory.decodeFile(new File(selected, "img01.jpg").getAbsolutePath());
        assertEquals(MyApplication.frameWidth, edited.getWidth());
        assertTrue("grey photo", isGrey(edited.getPixel(5, 5)));
        assertFalse("coloured sticker", isGrey(edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2)));
        // Counts pure white pixels in the bottom quarter, where the dragged text lies.
        int white = 0;
        for (int y = edited.getHeight() * 3 / 4; y < edited.getHeight(); y++) {
            for (int x = 0; x < edited.getWidth(); x++) {
                if (edited.getPixel(x, y) == Color.WHITE) {
                    white++;
                }
            }
        }
        assertTrue("white text below", white > 0);
        // Editing one photo must not add to or drop from the three selected media.
        assertEquals(3, MyApplication.getInstance().getSelectedMedia().size());
    }

    @Test
    public void singlePickedPhotoIsCroppedEditedAndReachesTheSinglePhotoEditor() throws IOException {
        File picked = photo("single.jpg", Color.rgb(200, 40, 40), 1000);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        click(options, R.id.relSingle);
        // The single-photo button opens the system picker with ACTION_PICK; its answer carries the
        // picked file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(options).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(300);

        EditPhotosActivity edit = cropSquare(follow(options, CropPhotoActivity.class));
        click(edit, R.id.iv_next);
        // From the single-photo path, the editor's next button starts SingleActivity with the
        // edited image's path.
        Intent single = shadowOf(edit).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), single.getComponent().getClassName());
        Bitmap edited = BitmapFactory.decodeFile(single.getStringExtra("processedImagePath"));
        assertEquals(MyApplication.frameWidth, edited.getWidth());
        int middle = edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2);
        // The source was rgb(200, 40, 40), so a red above 150 and a green below 90 mean the picked
        // photo is still in the middle.
        assertTrue("the picked red photo", Color.red(middle) > 150 && Color.green(middle) < 90);
    }

    @Test
    public void pickedVideoReachesTheVideoEditorWithItsFilePath() {
        // The video goes into the fake store with only a DATA column. That path is what the
        // options screen must pass on.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/Movies/clip.mp4");
        Uri video = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        click(options, R.id.relVideo);
        ShadowActivity.IntentForResult pick = shadowOf(options).getNextStartedActivityForResult();
        // The video picker uses request code 444.
        assertEquals(444, pick.requestCode);
        shadowOf(options).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        Intent next = shadowOf(options).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/Movies/clip.mp4", next.getStringExtra("videoPath"));
    }

    @Test
    public void optionsAskForStorageFirstThenOpenTheChosenSource() {
        // Without storage permission, the gallery button requests permission with code 200 instead
        // of opening the gallery.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        click(options, R.id.relMultiple);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(options).getNextStartedActivity().getAction());
        assertEquals(200, shadowOf(options).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A 0 in grantResults is PERMISSION_GRANTED, so the pending choice, the gallery, opens.
        options.onRequestPermissionsResult(200, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        assertEquals(GalleryActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryTakesAtMostFifteenPhotosAndNeedsTwo() throws IOException {
        // Sixteen photos are added, with dateAdded 0 to 15 and a red channel of i x 15 (0 to 225),
        // so each one differs.
        for (int i = 0; i < 16; i++) {
            photo("p" + i + ".jpg", Color.rgb(i * 15, 100, 50), i);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle(300);
        // With one photo picked, next refuses with a toast.
        item(gallery, R.id.gridview_sub, 0).performClick();
        click(gallery, R.id.iv_next);
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The taps on positions 1 to 15 are 15 more picks, 16 in all. The last is refused, so all
        // three lists stop at 15.
        for (int position = 1; position < 16; position++) {
            item(gallery, R.id.gridview_sub, position).performClick();
        }
        assertEquals("Max 15 Photos can be Selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(15, MyApplication.imagePaths.size());
        assertEquals(15, MyApplication.tempPaths.size());
        assertEquals(15, MyApplication.mediaList.size());
    }

    @Test
    public void galleryStripTapUnpicksThePhoto() throws IOException {
        photo("a.jpg", Color.RED, 1);
        photo("b.jpg", Color.BLUE, 2);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle(300);
        item(gallery, R.id.gridview_sub, 0).performClick();
        item(gallery, R.id.gridview_sub, 1).performClick();
        // imagePaths is in pick order, so kept is the path of the photo at grid position 1.
        String kept = MyApplication.imagePaths.get(1);
        // The arranger puts the second photo first, then "+" goes back to the gallery.
        ArrangePhotosActivity arrange = Robolectric.buildActivity(ArrangePhotosActivity.class).setup().get();
        RecyclerView list = arrange.findViewById(R.id.rvVideoAlbum);
        // The returned view is not used; the call is made for its effect on the list before its
        // view holders are looked up.
        item(arrange, R.id.rvVideoAlbum, 0);
        // Moving row 1 onto row 0 puts kept first in tempPaths.
        new SwipeCallback((ArrangePhotosActivity.SelectedPhotosAdapter) list.getAdapter())
                .onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        assertEquals(kept, MyApplication.tempPaths.get(0));
        // "+" returns to the same gallery. Tapping strip item 0 removes the other photo, so only
        // kept is left in all three lists. Grid item 0 then loses its selected mark, and item 1
        // keeps it.
        click(arrange, R.id.imgAdd);
        item(gallery, R.id.recyclerView, 0).performClick();
        assertEquals(1, MyApplication.mediaList.size());
        assertEquals(kept, MyApplication.imagePaths.get(0));
        assertEquals(kept, MyApplication.tempPaths.get(0));
        assertEquals(View.GONE, item(gallery, R.id.gridview_sub, 0).findViewById(R.id.lv_selected).getVisibility());
        assertEquals(View.VISIBLE, item(gallery, R.id.gridview_sub, 1).findViewById(R.id.lv_selected).getVisibility());
    }

    /** The arranger over the given photos, as the gallery leaves them. */
    private ArrangePhotosActivity arrange(Intent intent, File... photos) {
        // Both path lists are rebuilt from the given files, in the same order, as the gallery
        // leaves them.
        MyApplication.imagePaths = new ArrayList<>();
        MyApplication.tempPaths = new ArrayList<>();
        for (File photo : photos) {
            MyApplication.imagePaths.add(photo.getAbsolutePath());
            MyApplication.tempPaths.add(photo.getAbsolutePath());
        }
        ArrangePhotosActivity arrange = Robolectric.buildActivity(ArrangePhotosActivity.class, intent).setup().get();
        idle(300);
        return arrange;
    }

    @Test
    public void arrangeDragReordersAndNextCopiesInTheNewOrder() throws IOException {
        File a = photo("a.jpg", Color.RED, 1), b = photo("b.jpg", Color.GREEN, 2), c = photo("c.jpg", Color.BLUE, 3);
        ArrangePhotosActivity arrange = arrange(new Intent(), a, b, c);
        RecyclerView list = arrange.findViewById(R.id.rvVideoAlbum);
        item(arrange, R.id.rvVideoAlbum, 0);
        SwipeCallback callback = new SwipeCallback((ArrangePhotosActivity.SelectedPhotosAdapter) list.getAdapter());
        // Moving row 0 to row 2 turns [a, b, c] into [b, c, a]; it is a move, not a swap.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2)));
        assertEquals(b.getAbsolutePath(), MyApplication.tempPaths.get(0));
        assertEquals(a.getAbsolutePath(), MyApplication.tempPaths.get(2));

        click(arrange, R.id.iv_next);
        File selected = new File(StorageHelper.magicDir, ".SelectedImage");
        // After next, the copies must be byte-identical to the sources, in the new order.
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(selected, "img00.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(selected, "img02.jpg").toPath()));
        assertEquals(MultiplePhotosActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrangeDeleteAsksFirstAndNextNeedsTwoPhotos() throws IOException {
        File a = photo("a.jpg", Color.RED, 1), b = photo("b.jpg", Color.GREEN, 2);
        ArrangePhotosActivity arrange = arrange(new Intent(), a, b);
        // The delete icon only asks; the list keeps both photos until the positive button is
        // pressed.
        item(arrange, R.id.rvVideoAlbum, 0).findViewById(R.id.imgDelete).performClick();
        assertEquals(2, MyApplication.tempPaths.size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Deleting removes the photo from both imagePaths and tempPaths.
        assertEquals(Collections.singletonList(b.getAbsolutePath()), MyApplication.tempPaths);
        assertEquals(Collections.singletonList(b.getAbsolutePath()), MyApplication.imagePaths);

        click(arrange, R.id.iv_next);
        // One photo is left, so next refuses with a toast and starts nothing.
        assertEquals("Please select at least 2 images..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }

    @Test
    public void arrangeOpenedFromTheEditorReturnsToIt() throws IOException {
        // With isFromEditor set, the add button is hidden and next only returns RESULT_OK and
        // finishes.
        ArrangePhotosActivity arrange = arrange(new Intent().putExtra("isFromEditor", true),
                photo("a.jpg", Color.RED, 1), photo("b.jpg", Color.GREEN, 2));
        assertEquals(View.GONE, arrange.findViewById(R.id.imgAdd).getVisibility());
        click(arrange, R.id.iv_next);
        assertEquals(Activity.RESULT_OK, shadowOf(arrange).getResultCode());
        assertTrue(arrange.isFinishing());
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }

    @Test
    public void textNeedsSomeTextBeforeItReturns() {
        // With the text field left empty, OK shows a toast and the screen stays open.
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        click(text, R.id.imgTextOk);
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
    }

    /** The photo editor on a cropped photo, as the crop screen opens it. */
    private EditPhotosActivity edit() throws IOException {
        File cropped = photo("cropped.jpg", Color.DKGRAY, 1);
        // The crop screen leaves its bitmap in MyApplication.sharedBitmap, so it is set here
        // together with the imgpath and selectedPos extras.
        MyApplication.sharedBitmap = BitmapFactory.decodeFile(cropped.getAbsolutePath());
        Intent intent = new Intent().putExtra("imgpath", cropped.getAbsolutePath()).putExtra("selectedPos", 0);
        EditPhotosActivity edit = Robolectric.buildActivity(EditPhotosActivity.class, intent).setup().get();
        idle(300);
        return edit;
    }

    @Test
    public void stickerCategoryTapShowsThatCategorysStickers() throws IOException {
        // A "hearts" category is written into the files directory with a thumb.png and one
        // heart.png.
        File hearts = new File(app.getFilesDir(), "Sticker/hearts");
        for (String name : new String[]{"thumb.png", "heart.png"}) {
            CreateFixture.photo(new File(hearts, name), 32, 32, Color.TRANSPARENT);
        }
        EditPhotosActivity edit = edit();
        click(edit, R.id.llSticker);
        RecyclerView stickers = edit.findViewById(R.id.rvselect_strickers);
        // Before any category tap, the sticker list shows four items.
        assertEquals(4, stickers.getAdapter().getItemCount());
        RecyclerView categories = edit.findViewById(R.id.rvcat_strickers);
        // Taps each category in turn until one shows a single sticker, which must be hearts, since
        // its thumb.png is not listed. The test fails if no category does.
        for (int position = 0; position < categories.getAdapter().getItemCount(); position++) {
            item(edit, R.id.rvcat_strickers, position).performClick();
            if (stickers.getAdapter().getItemCount() == 1) {
                return;
            }
        }
        throw new AssertionError("no category showed the one heart sticker");
    }

    @Test
    public void stickerHandleScalesTheSticker() throws IOException {
        EditPhotosActivity edit = edit();
        click(edit, R.id.llSticker);
        item(edit, R.id.rvselect_strickers, 0).performClick();
        idle(100);
        View canvas = edit.findViewById(R.id.llContainer);
        // half is a quarter of the canvas's shorter side. The probe point at 1.6 x half up and
        // right of the middle lies outside the sticker at first, so the touch is not taken.
        float middle = canvas.getWidth() / 2f, half = Math.min(canvas.getWidth(), canvas.getHeight()) / 4f;
        View sticker = ((ViewGroup) canvas).getChildAt(0);
        assertFalse(sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, middle + half * 1.6f, middle - half * 1.6f)));
        // A touch shows the handle at the bottom-right corner; dragging it twice as far from the
        // middle doubles the sticker.
        touch(canvas, MotionEvent.ACTION_DOWN, middle, middle);
        touch(canvas, MotionEvent.ACTION_UP, middle, middle);
        drag(canvas, middle + half, middle + half, middle + half * 2, middle + half * 2);
        assertTrue(sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, middle + half * 1.6f, middle - half * 1.6f)));
    }
}
