/*
 * Drives the template feed (CategoryActivity), the category list (CategoryWiseActivity) and
 * SearchActivity against the server the class rule runs, which holds three templates served two a
 * page. Cards are read by binding adapter positions directly, without scrolling. await sleeps
 * briefly and runs the main looper in turns, so replies delivered to the main thread are handled.
 * Paging and sort state are checked through the screens' fields: videoAdapter, pageNumber,
 * isLoading and sortOrder on the feed, and adapter, loading and totalCount on the category screen.
 * serverAt swaps the app's shared HTTP client through reflection to force failures, and every test
 * that uses it restores it in a finally block so later tests reach the server again.
 */
package statusvideo.magicvideomaker.magic.ly.Magicaly.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import statusvideo.magicvideomaker.magic.ly.Common.Service.APIClient;
import statusvideo.magicvideomaker.magic.ly.Common.Service.StubServerRule;
import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;
import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Issue 4: the template feed from the stand-in server (two templates a page, three in all):
 * paging, sort, category, search and the offline dialog, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateFeedTest {
    /**
     * One server for the whole class; every screen here loads from it.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    @Before
    public void grantStorage() {
        // Runs before every test, ahead of any screen being built.
        CreateFixture.grantStorage();
    }

    /** Runs the main looper, and its clock, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 passes of a 10 ms sleep, for replies on other threads to arrive, followed
        // by 10 ms of main looper time; that is at least 30 s before giving up.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            CreateFixture.idle(10);
        }
        // Checked once more, so a condition met on the final pass still succeeds.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A card as the list binds it; ad slots have none. */
    static View card(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is an ad slot and is never bound, so names() records null for it.
        if (adapter.getItemViewType(position) == 0) {
            return null;
        }
        // A holder of type 1, the card type, is bound outside the layout, so the list does not
        // scroll.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The names on the cards, null for each ad slot. The last entry is an ad slot here, so no page is asked for. */
    static List<String> names(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            names.add(card == null ? null : ((TextView) card.findViewById(R.id.tv_theme_name)).getText().toString());
        }
        return names;
    }

    static CategoryActivity feed() throws InterruptedException {
        CategoryActivity feed = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The first page has arrived once the adapter has any entries.
        await(() -> feed.videoAdapter.getItemCount() > 0);
        return feed;
    }

    /** Lays the list out at its end, which binds its last entry. */
    static void scrollToEnd(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // Per its comment, laying the list out at its end binds the last entry, which is what asks
        // for the next page.
        CreateFixture.item(screen, listId, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void feedListsTheNewestPageAndAppendsTheNextWhenItsEndIsShown() throws Exception {
        CategoryActivity feed = feed();
        // Page 1 is two templates followed by one ad slot.
        assertEquals(Arrays.asList("Magic Frame", "Birthday Wish", null), names(feed, R.id.rv_frame_list));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rv_frame_list).getVisibility());

        scrollToEnd(feed, R.id.rv_frame_list);
        // Page 2 adds one template and another ad slot: 3 + 2 = 5.
        await(() -> feed.videoAdapter.getItemCount() == 5);
        assertEquals(Arrays.asList("Magic Frame", "Birthday Wish", null, "Heart Glow", null), names(feed, R.id.rv_frame_list));
        // The server has two pages: the end of the second asks for no third.
        scrollToEnd(feed, R.id.rv_frame_list);
        // Gives a third request time to happen; none should, so the page stays 2 and the count 5.
        CreateFixture.idle(1000);
        assertEquals(2, feed.pageNumber);
        assertEquals(5, feed.videoAdapter.getItemCount());

        // Position 3 in [Magic Frame, Birthday Wish, ad, Heart Glow, ad] is Heart Glow.
        card(feed.findViewById(R.id.rv_frame_list), 3).findViewById(R.id.iv_theme_image).performClick();
        Intent preview = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), preview.getComponent().getClassName());
        // The tapped template is handed to the preview through the static selectedVideo.
        assertEquals("Heart Glow", BaseVideoActivity.selectedVideo.getName());
    }

    @Test
    public void sortPopupReloadsFromTheFirstPageInTheChosenOrder() throws Exception {
        CategoryActivity feed = feed();
        scrollToEnd(feed, R.id.rv_frame_list);
        // Page 2 must be fully loaded first, so the sort change has to drop it.
        await(() -> feed.pageNumber == 2 && !feed.isLoading);

        feed.findViewById(R.id.iv_nav_button).performClick();
        // Acts as if the oldest item had been chosen from the sort popup.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pop_old_menu, 0);
        assertEquals(CategoryActivity.SortOrder.OLDEST.getValue(), feed.sortOrder);
        // The page resets to 1 when the sort is picked, before any reply.
        assertEquals(1, feed.pageNumber);
        // A single page again: two templates plus an ad slot.
        await(() -> feed.videoAdapter.getItemCount() == 3);
        assertEquals(Arrays.asList("Heart Glow", "Birthday Wish", null), names(feed, R.id.rv_frame_list));

        // Picking the sort in use again changes nothing.
        feed.findViewById(R.id.iv_nav_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pop_old_menu, 0);
        // Re-picking the current sort starts no load and leaves the 3 entries alone.
        assertFalse(feed.isLoading);
        assertEquals(3, feed.videoAdapter.getItemCount());

        feed.findViewById(R.id.iv_nav_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pop_new_menu, 0);
        await(() -> !feed.isLoading);
        assertEquals(Arrays.asList("Magic Frame", "Birthday Wish", null), names(feed, R.id.rv_frame_list));
    }

    @Test
    public void aSortChosenWhileAPageLoadsListsTheFirstPageInThatSort() throws Exception {
        CategoryActivity feed = feed();
        scrollToEnd(feed, R.id.rv_frame_list);
        // Page 2 of the newest sort is still in flight when the sort changes.
        assertTrue(feed.isLoading);
        feed.findViewById(R.id.iv_nav_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pop_old_menu, 0);
        await(() -> !feed.isLoading);
        // Only the first page is checked; it must be the oldest order, not the newest page 2
        // appended to it.
        assertEquals(Arrays.asList("Heart Glow", "Birthday Wish", null), names(feed, R.id.rv_frame_list).subList(0, 3));

        // All categories: the newest sort is picked while the oldest one's first page loads.
        CategoryWiseActivity category = Robolectric.buildActivity(CategoryWiseActivity.class).setup().get();
        await(() -> category.adapter.getItemCount() > 0);
        // The second pick arrives while the first pick's reload is still running.
        for (int sort : new int[]{R.id.pop_old_menu, R.id.pop_new_menu}) {
            category.findViewById(R.id.iv_nav_button).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(sort, 0);
        }
        // Still loading right after both picks, so the wait below covers the reply.
        assertTrue(category.loading);
        await(() -> !category.loading);
        // The last sort chosen wins.
        assertEquals(Arrays.asList("Magic Frame", "Birthday Wish", null), names(category, R.id.rv_frame_list).subList(0, 3));
    }

    /** Points the app's server client at url, where a closed port fails each request; null goes back to the setting's. */
    static void serverAt(String url) throws Exception {
        // slideshowClient is a private static field of APIClient, hence the reflection.
        Field client = APIClient.class.getDeclaredField("slideshowClient");
        client.setAccessible(true);
        // newBuilder keeps the current client's settings and changes only the base URL.
        client.set(null, url == null ? null : APIClient.getSlideshowClient().newBuilder().baseUrl(url).build());
    }

    @Test
    public void aFailedLoadHidesItsProgressAndTheNextLoadAsksForTheSamePage() throws Exception {
        // Built while the server still answers, so it already holds page 1 when its load-more
        // fails.
        CategoryActivity feed = feed();
        try {
            // A closed local port refuses each request at once.
            serverAt("http://127.0.0.1:1/");
            CategoryActivity first = Robolectric.buildActivity(CategoryActivity.class).setup().get();
            CategoryWiseActivity category = Robolectric.buildActivity(CategoryWiseActivity.class).setup().get();
            // Both new screens' first loads fail; each must clear its loading flag and hide its
            // progress view.
            await(() -> !first.isLoading && !category.loading);
            assertEquals(View.GONE, first.findViewById(R.id.lv_progress_container).getVisibility());
            assertEquals(View.GONE, category.findViewById(R.id.lv_progress_container).getVisibility());

            scrollToEnd(feed, R.id.rv_frame_list);
            await(() -> !feed.isLoading);
            assertEquals(View.GONE, feed.findViewById(R.id.categoryProgress).getVisibility());
            // The next load-more asks for page 2 again.
            assertEquals(1, feed.pageNumber);
        } finally {
            // Restored even when an assertion fails, so later tests reach the server.
            serverAt(null);
        }
    }

    @Test
    public void aSortChosenWhileAPageFailsIsLoadedAfterIt() throws Exception {
        CategoryActivity feed = feed();
        try {
            serverAt("http://127.0.0.1:1/");
            scrollToEnd(feed, R.id.rv_frame_list);
            // The page-2 request is pending against the closed port.
            assertTrue(feed.isLoading);
        } finally {
            // Restored before the sort is picked, so the sort's own load can succeed.
            serverAt(null);
        }
        feed.findViewById(R.id.iv_nav_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.pop_old_menu, 0);
        // Waits for content as well, since the failing load can finish before the sort's reply.
        await(() -> !feed.isLoading && feed.videoAdapter.getItemCount() > 0);
        assertEquals(Arrays.asList("Heart Glow", "Birthday Wish", null), names(feed, R.id.rv_frame_list).subList(0, 3));
    }

    @Test
    public void categoryStripOpensTheTemplatesOfThatCategory() throws Exception {
        CategoryActivity feed = feed();
        RecyclerView strip = feed.findViewById(R.id.recyclerCategory);
        // The strip's cards use view type 0; position 0 is the Love category.
        RecyclerView.ViewHolder love = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(love, 0);
        love.itemView.performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(CategoryWiseActivity.class.getName(), intent.getComponent().getClassName());
        // The category id travels as cat_id; 0 comes back if the extra is missing.
        assertEquals(1, intent.getIntExtra("cat_id", 0));

        CategoryWiseActivity category = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        assertEquals("Love", ((TextView) category.findViewById(R.id.catTxt)).getText().toString());
        await(() -> category.adapter.getItemCount() > 0);
        List<String> names = names(category, R.id.rv_frame_list);
        assertEquals(3, names.size());
        // Membership only; the order under the hot sort is not checked.
        assertTrue(names.containsAll(Arrays.asList("Heart Glow", "Magic Frame")));
        assertEquals(CategoryWiseActivity.SortOrder.HOT.getValue(), category.sortOrder);
        assertEquals(1, category.totalCount);

        card(category.findViewById(R.id.rv_frame_list), 0).findViewById(R.id.iv_theme_image).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        // The first card opens whichever template was listed first.
        assertEquals(names.get(0), BaseVideoActivity.selectedVideo.getName());
    }

    @Test
    public void searchFiltersTheLoadedTemplatesByName() throws Exception {
        CategoryActivity feed = feed();
        feed.findViewById(R.id.rl_search).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Search starts with an ad slot, then the templates the feed has loaded so far.
        assertEquals(Arrays.asList(null, "Magic Frame", "Birthday Wish"), names(search, R.id.rv_search_templates));
        EditText query = search.findViewById(R.id.et_search);
        // Matching ignores case: "BIRTH" finds "Birthday Wish".
        query.setText("BIRTH");
        assertEquals(Arrays.asList("Birthday Wish"), names(search, R.id.rv_search_templates));

        // Heart Glow is only on page 2, which the feed never loaded, so nothing matches and the
        // no-data view shows.
        query.setText("heart");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutNoData).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rv_search_templates).getVisibility());

        query.setText("magic");
        assertEquals(View.GONE, search.findViewById(R.id.layoutNoData).getVisibility());
        // The filtered list has no leading ad slot, so the match sits at position 0.
        card(search.findViewById(R.id.rv_search_templates), 0).findViewById(R.id.iv_theme_image).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Magic Frame", BaseVideoActivity.selectedVideo.getName());

        search.findViewById(R.id.iv_cancel_search).performClick();
        // Clearing the query restores the full list, ad slot included.
        assertEquals("", query.getText().toString());
        assertEquals(Arrays.asList(null, "Magic Frame", "Birthday Wish"), names(search, R.id.rv_search_templates));
    }

    @Test
    public void offlineFeedShowsADialogWhoseRetryLoadsOnceTheNetworkIsBack() throws Exception {
        // The returned connectivity manager is needed to go back online later.
        ConnectivityManager connectivity = CreateFixture.offline();
        CategoryActivity feed = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so retry is the only way out of the dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rv_no_internet).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.rv_frame_list).getVisibility());

        // A retry while still offline replaces the dialog with a new one rather than reusing it.
        dialog.findViewById(R.id.dialog_ll).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        CreateFixture.online(connectivity);
        again.findViewById(R.id.dialog_ll).performClick();
        // Once online, retry loads page 1: two templates plus an ad slot.
        await(() -> feed.videoAdapter.getItemCount() == 3);
        assertFalse(again.isShowing());
        assertEquals(View.GONE, feed.findViewById(R.id.rv_no_internet).getVisibility());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rv_frame_list).getVisibility());
        // Retry reloads in place and starts no other screen.
        assertNull(shadowOf(feed).getNextStartedActivity());
    }
}
