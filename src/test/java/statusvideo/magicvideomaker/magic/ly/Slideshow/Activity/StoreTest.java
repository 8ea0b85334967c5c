/*
 * Runs the theme and sticker store activities under Robolectric against one class-wide server
 * rule. Each test builds a store, polls until its list has an adapter, and reads the row names
 * through rowNames. Install tests then call install, which taps row 0, accepts the ad dialog and
 * waits for the store to finish. They then check the result intent's "result" extra and the sorted
 * file names in the unpacked folder.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import statusvideo.magicvideomaker.magic.ly.Common.Service.StubServerRule;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;

/**
 * The theme and sticker stores the editors open: they list the stand-in server's packs, and a
 * tapped pack is downloaded, unzipped into the folder the editors read and handed back by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * A class rule wraps the whole class once, so every test shares the same server rather than
     * getting one per test.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Test
    public void themeStoreInstallsTappedPackIntoThemeFolder() throws Exception {
        EffectStoreActivity store = Robolectric.buildActivity(EffectStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.storeRecyclerview);
        // The adapter is still null when setup returns, so the test polls for it before reading
        // any rows.
        waitUntil(() -> list.getAdapter() != null);
        // The final null is the trailing row that has no name view; rowNames reports such rows as
        // null.
        assertEquals(Arrays.asList("PinkHearts", "Stars", null), rowNames(list));

        // Row 0 is PinkHearts, so that pack is the one downloaded and returned.
        install(store, list);
        ShadowActivity shadow = shadowOf(store);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("PinkHearts", shadow.getResultIntent().getStringExtra("result"));
        File theme = new File(AppDirectories.getThemeZipDirectory(store), "PinkHearts");
        // File.list gives no defined order, so the names are sorted before comparing.
        assertEquals(Arrays.asList("d1.png", "d2.png", "d3.png", "d4.png", "thumb.png"), sorted(theme.list()));
    }

    @Test
    public void themeStoreLeavesOutInstalledPackWhoseTitleHasSpace() throws Exception {
        // The pack titled "Pink Hearts" unzips into the folder PinkHearts.
        EffectStoreActivity store = Robolectric.buildActivity(EffectStoreActivity.class).get();
        // An existing folder named after the pack marks it as installed.
        new File(AppDirectories.getThemeZipDirectory(store), "PinkHearts").mkdirs();
        // Only this second store runs setup, so its listing already sees the folder.
        store = Robolectric.buildActivity(EffectStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.storeRecyclerview);
        waitUntil(() -> list.getAdapter() != null);
        // PinkHearts is dropped even though the server titles it with a space; Stars and the
        // trailing ad row remain.
        assertEquals(Arrays.asList("Stars", null), rowNames(list));
    }

    @Test
    public void stickerStoreInstallsTappedPackIntoStickerFolder() throws Exception {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.storeRecyclerview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Shapes", null), rowNames(list));

        install(store, list);
        assertEquals("Shapes", shadowOf(store).getResultIntent().getStringExtra("result"));
        File pack = new File(AppDirectories.getStickerDirectory(store), "Shapes");
        assertEquals(Arrays.asList("bar.png", "square.png", "thumb.png", "wide.png"), sorted(pack.list()));
    }

    /** Taps the first row, watches the ad in the dialog that asks, and waits for the store to close. */
    private static void install(Activity store, RecyclerView list) throws InterruptedException {
        // The holder is non-null only if row 0 has been laid out, which the caller's adapter wait
        // provides.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap opens the ask dialog, so the latest dialog is that one.
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.bt_watch).performClick();
        // The download and unzip finish after the click returns, so the store's finishing is
        // polled rather than checked at once.
        waitUntil(store::isFinishing);
    }

    /** The name shown on each row; null for an ad row. */
    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each position needs a laid-out holder here, so every row must fit on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            names.add(name == null ? null : name.getText().toString());
        }
        return names;
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        // A null comparator sorts by natural String order, e.g. "bar.png" before "square.png".
        list.sort(null);
        return list;
    }
}
