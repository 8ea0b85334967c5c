/*
 * Robolectric tests of the photo chooser. setUp installs FakeMediaStore with three one-colour
 * photos in DCIM/Camera, added with rising values, and selects a template that takes two photos.
 * Tests open the screen, tap the folder grid and then the image grid, and check
 * MyApplication.selectedImagePaths and the intent that was started. The edit test runs a first
 * chooser and then a second in edit mode, sharing the static selection and
 * VideoCreatingActivity.selectedIndex between them.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import statusvideo.magicvideomaker.magic.ly.FakeMediaStore;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.BaseVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.VideoCreatingActivity;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.Magicaly.Crop.CropActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoChooseActivityTest {
    private File oldest;
    private File middle;
    private File newest;

    @Before
    public void setUp() throws Exception {
        // The store must be installed before the photos are registered with it.
        FakeMediaStore store = FakeMediaStore.install();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        oldest = CreateFixture.photo(new File(camera, "a.png"), 64, 64, Color.RED);
        middle = CreateFixture.photo(new File(camera, "b.png"), 64, 64, Color.GREEN);
        newest = CreateFixture.photo(new File(camera, "c.png"), 64, 64, Color.BLUE);
        // The second argument orders the grid: the photo with 300 is listed first.
        store.addImage(oldest, 100);
        store.addImage(middle, 200);
        store.addImage(newest, 300);
        // The toast text later shows this template allows two photos.
        BaseVideoActivity.selectedVideo = CreateFixture.template(MyApplication.getAppContext(), "heart_glow");
    }

    private PhotoChooseActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume.
        ActivityController<PhotoChooseActivity> controller = Robolectric.buildActivity(PhotoChooseActivity.class, intent).setup();
        // Lets 300 ms pass before a test reads the grids.
        CreateFixture.idle(300);
        return controller.get();
    }

    private static void click(PhotoChooseActivity activity, int recycler, int position) {
        CreateFixture.item(activity, recycler, position).performClick();
        // Runs the main looper so work posted by the click is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksTheTemplatesPhotosFromADeviceFolderAndOpensTheCropScreen() {
        PhotoChooseActivity activity = open(new Intent());
        RecyclerView folders = activity.findViewById(R.id.gridview);
        // All three photos share one folder, so one entry.
        assertEquals(1, folders.getAdapter().getItemCount());

        click(activity, R.id.gridview, 0);
        RecyclerView images = activity.findViewById(R.id.gridview_sub);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(3, images.getAdapter().getItemCount());

        click(activity, R.id.gridview_sub, 0);
        // Position 0 is the newest and position 2 the oldest; the selection keeps tap order.
        click(activity, R.id.gridview_sub, 2);
        // Newest first, in the order they were tapped.
        assertEquals(Arrays.asList(newest.getAbsolutePath(), oldest.getAbsolutePath()), MyApplication.selectedImagePaths);
        activity.findViewById(R.id.ivnext).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means a missing extra fails this check, so the extra must be present
        // and false.
        assertEquals(false, next.getBooleanExtra("isFromEdit", true));
        // Choosing only fills the selection; crop results are not written here.
        assertTrue(VideoCreatingActivity.imagePaths.isEmpty());
    }

    @Test
    public void takesNoMoreThanTheTemplateNeedsAndGoesOnOnlyWithExactlyThat() {
        PhotoChooseActivity activity = open(new Intent());
        click(activity, R.id.gridview, 0);
        click(activity, R.id.gridview_sub, 0);

        // One of two photos is not enough to go on.
        activity.findViewById(R.id.ivnext).performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, R.id.gridview_sub, 1);
        // A third tap is refused with a toast and the list stays at two.
        click(activity, R.id.gridview_sub, 2);
        assertEquals("You can't select more than 2 image.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyApplication.selectedImagePaths.size());

        // Tapping a photo in the strip gives it back.
        click(activity, R.id.recyclerView, 0);
        // The strip's first entry was the newest photo, so removing it leaves only the middle one.
        assertEquals(Arrays.asList(middle.getAbsolutePath()), MyApplication.selectedImagePaths);
        activity.findViewById(R.id.ivnext).performClick();
        // Back to one photo, so going on is blocked again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inEditModeATapReplacesTheChosenSlotAndCropsItForResult() {
        PhotoChooseActivity first = open(new Intent());
        click(first, R.id.gridview, 0);
        click(first, R.id.gridview_sub, 0);
        // The first chooser leaves newest and middle in the static selection for the edit run.
        click(first, R.id.gridview_sub, 1);

        VideoCreatingActivity.selectedIndex = 1;
        PhotoChooseActivity edit = open(new Intent().putExtra("isFromEdit", true));
        // In edit mode there is no next button; a single tap decides.
        assertEquals(View.GONE, edit.findViewById(R.id.ivnext).getVisibility());
        click(edit, R.id.gridview, 0);
        click(edit, R.id.gridview_sub, 2);

        // The tap on the oldest photo replaced slot 1, the middle photo, and slot 0 is unchanged.
        assertEquals(Arrays.asList(newest.getAbsolutePath(), oldest.getAbsolutePath()), MyApplication.selectedImagePaths);
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        // Opened for a result with request code 100, and the default of false makes the edit flag
        // check real.
        assertEquals(100, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("isFromEdit", false));
    }
}
