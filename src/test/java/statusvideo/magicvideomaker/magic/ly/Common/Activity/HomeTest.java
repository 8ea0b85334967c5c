/*
 * Robolectric tests of the launch path and the home screen. Each test builds a fresh MainActivity
 * through home() and reads what it started through next(). Storage permissions are granted before
 * each test and the ad SDK's static flags are reset after it. Dialogs are found through
 * ShadowDialog, and delays are passed by idling the main looper for a set time.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.pesonal.adsdk.AppManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.CategoryActivity;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.OptionsActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

/** Issue 3: the app starts from its launcher to home, and home's buttons, dialogs and more apps work. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Prefix of a store page; the expected link is this plus a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void grantStorage() {
        // What the manifest's FirebaseInitProvider does on a device; Robolectric installs no manifest providers.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // Granting storage lets buttons open their screens instead of asking for permission. The
        // permission test revokes these grants for itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void resetAdFlags() {
        // These fields are static and outlive each test. Resetting them to 0 and 1 restores the
        // state that the update test's first step shows produces no dialog.
        AppManage.app_updateAppDialogStatus = 0;
        AppManage.app_versionCode = 1;
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents yield their target class name. Store links carry no component, so they
        // yield their data string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void splashStartsFirebaseAndOpensHomeAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(FirebaseApp.getApps(splash).isEmpty());
        assertEquals("Version 2.8", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        // Nothing may start before the splash delay. Idling the looper three seconds then lets the
        // delayed start run, and splash finishes itself.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = home();
        home.findViewById(R.id.start).performClick();
        assertEquals(CategoryActivity.class.getName(), next(home));
        home.findViewById(R.id.Slideshow).performClick();
        assertEquals(OptionsActivity.class.getName(), next(home));
        home.findViewById(R.id.mycreation).performClick();
        assertEquals(MyCreatedPhotos.class.getName(), next(home));
        home.findViewById(R.id.rate).performClick();
        assertEquals(STORE + home.getPackageName(), next(home));
        home.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the real send intent travels inside it as EXTRA_INTENT. Its
        // text must include the app's own store page.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + home.getPackageName()));
    }

    @Test
    public void promoBannerOpensTheStorePageOfTheAppItShows() {
        MainActivity home = home();
        String title = ((TextView) home.findViewById(R.id.txtAdTitle)).getText().toString();
        home.findViewById(R.id.ad).performClick();
        // The banner shows one of two apps. Its title decides which package the store link must
        // end with.
        assertTrue(next(home).endsWith(title.equals("PIP Video Maker") ? "com.pipvideomaker.picinpic.photoslideshow.photovideomaker"
                : "com.photoeditor.collagemaker.background.editor"));
    }

    @Test
    public void giftOpensMoreAppsWhoseRowsOpenTheStoreAndWhoseButtonsLeave() {
        MainActivity home = home();
        home.findViewById(R.id.imgGift).performClick();
        assertEquals(MoreAppActivity.class.getName(), next(home));

        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        RecyclerView list = more.findViewById(R.id.recyclerViewMoreApp);
        // The list mirrors the static moreApps list that home filled, row for row.
        assertEquals(MainActivity.moreApps.size(), list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(MainActivity.moreApps.get(0).getApp_name(), ((TextView) row.itemView.findViewById(R.id.txtName)).getText().toString());
        row.itemView.performClick();
        assertEquals(STORE + MainActivity.moreApps.get(0).getApp_packageName(), next(more));

        more.findViewById(R.id.bt_cancel).performClick();
        assertEquals(MainActivity.class.getName(), next(more));
        assertTrue(more.isFinishing());
        // The first instance has already finished, so exit is tested on a new one. Exit must
        // finish it without starting anything.
        MoreAppActivity other = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        other.findViewById(R.id.bt_exit).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void backAsksThenExitShowsTheLeavingScreenAndCloses() {
        MainActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.txtCancel).performClick();
        // Cancel only closes the dialog; home stays open.
        assertFalse(exit.isShowing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtExit).performClick();
        Dialog leaving = ShadowDialog.getLatestDialog();
        assertTrue(leaving.isShowing());
        // Exit first shows the leaving dialog. Home finishes only after two seconds of looper
        // time, when that dialog has closed.
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(leaving.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateInTheExitDialogOpensTheStoreOnceAndIsThenHidden() {
        MainActivity home = home();
        home.onBackPressed();
        View rate = ShadowDialog.getLatestDialog().findViewById(R.id.txtRateUs);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        assertEquals(STORE + home.getPackageName(), next(home));
        home.onBackPressed();
        // Once the store page has been opened from it, the rate entry is hidden in every later
        // exit dialog.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtRateUs).getVisibility());
    }

    @Test
    public void updateDialogShowsOnlyWhenTheAdSdkAsksAndANewerVersionIsOut() {
        home();
        assertNull(ShadowDialog.getLatestDialog());

        AppManage.app_updateAppDialogStatus = 1;
        // Status 1 with code 28 still shows nothing, while 29 does. The dialog therefore needs
        // both the SDK's request and a code above 28.
        AppManage.app_versionCode = 28;
        home();
        assertNull(ShadowDialog.getLatestDialog());

        AppManage.app_versionCode = 29;
        MainActivity home = home();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.txtUpdate).performClick();
        assertEquals(STORE + home.getPackageName(), next(home));
    }

    @Test
    public void withoutStoragePermissionStartOnlyAsksForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity home = home();
        home.findViewById(R.id.start).performClick();
        // Denied storage turns the start button into a single permission request with request code
        // 1. No other screen follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void appStartMakesTheFoldersAndHomeBuildsTheFilterThumbnails() throws Exception {
        // The folder comes from application startup, before any activity runs.
        assertTrue(StorageHelper.tempImageDir.isDirectory());
        // Threads left by earlier homes are awaited first, so the count below comes from this home
        // alone.
        awaitThumbnailThreads();
        home();
        // The pause gives home's new thread time to enter buildThumbnails, so that the stack scan
        // can find it and join it.
        Thread.sleep(200);
        awaitThumbnailThreads();
        // All 27 filter thumbnails must exist, each with an image.
        assertEquals(27, MyApplication.thumbnailItems.size());
        for (int i = 0; i < 27; i++) assertTrue(MyApplication.thumbnailItems.get(i).image != null);
    }

    /** Waits for the threads that home starts to build the thumbnails, so that no two overlap. */
    private static void awaitThumbnailThreads() throws InterruptedException {
        // Scans every live thread's stack for a buildThumbnails frame and joins the thread that
        // has one. Joining a thread that has already ended returns at once.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals("buildThumbnails")) thread.getKey().join();
            }
        }
    }
}
