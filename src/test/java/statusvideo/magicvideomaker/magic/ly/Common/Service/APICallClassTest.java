/*
 * Exercises APICallClass's template list and count calls against the local server that the class
 * rule starts before any test runs. The list helper sends getVideoList with a callback that stores
 * either the failure message, a String, or the response in one shared AtomicReference. It then
 * waits for a value and fails the test when none arrives or when the value is a String. The ids
 * helper flattens a page into its template ids in order, so each test compares orderings as plain
 * lists.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import statusvideo.magicvideomaker.magic.ly.Magicaly.CreateFixture;

/**
 * The template list and count calls the feed and preview screens make, against the stand-in
 * server of stubs/server (three templates, two a page).
 */
@RunWith(RobolectricTestRunner.class)
public class APICallClassTest {
    /**
     * Static, so one server serves every test in the class and is stopped after the last one.
     */
    @ClassRule
    public static StubServerRule server = new StubServerRule();

    /** The feed's call: a page of the newest templates, delivered on the main thread. */
    @Test
    public void listsNewestTemplatesPageByPage() throws Exception {
        // Filled only by the first call, to check which thread the callback ran on.
        AtomicReference<Looper> looper = new AtomicReference<>();
        // With two templates a page out of three, page 1 carries two of them and page 2 the
        // remaining one.
        TrendingVideoListResponse page1 = list("3", "0", "1", looper);
        assertSame(Looper.getMainLooper(), looper.get());
        // getCount reads 2 here, the entries on this page, not the 3 templates in all.
        assertEquals(2, (int) page1.getCount());
        assertEquals(List.of(3, 2), ids(page1));
        TrendingVideoListResponse.Video video = page1.getVideos().get(0);
        assertEquals("Magic Frame", video.getName());
        // The asset link is the server's base address plus the file path, so it can be opened
        // directly below.
        assertEquals(StubServerRule.URL + "files/templates/magic_frame.zip", video.getNewAssets());
        assertEquals(540, (int) video.getWidth());
        assertEquals(1, (int) video.getNoOfImage());
        // The preview screen accepts the download only if its size is assets_size exactly.
        try (InputStream in = new URL(video.getNewAssets()).openStream()) {
            assertEquals((int) video.getAssetsSize(), in.readAllBytes().length);
        }
        // Passing null skips the thread check; page 2 holds only template 1.
        assertEquals(List.of(1), ids(list("3", "0", "2", null)));
    }

    /** Each use, download and watch counted by the server raises the template in the hot sort. */
    @Test
    public void countCallsRaiseTemplateInHotSort() throws Exception {
        // Before any counts, page 1 of sort "2" lists templates 2 then 1, and 3 is off the page.
        assertEquals(List.of(2, 1), ids(list("2", "0", "1", null)));
        // These calls take no callback, so nothing tells the test when the server has recorded
        // them; hence the polling below.
        APICallClass.getInstance().setVideoCount("3");
        APICallClass.getInstance().setVideoDownloadCount("3");
        APICallClass.getInstance().setVideoWatchCount("3");
        List<Integer> hot = null;
        // Up to 50 reads 50 ms apart, about 2.5 s, stopping as soon as page 1 reads [3, 2]; hot
        // starts as null so at least one read happens.
        for (int i = 0; i < 50 && !List.of(3, 2).equals(hot); i++) {
            Thread.sleep(50);
            hot = ids(list("2", "0", "1", null));
        }
        // On timeout, hot holds the last order read, which the assertion reports.
        assertEquals(List.of(3, 2), hot);
    }

    private static TrendingVideoListResponse list(String sort, String catId, String page, AtomicReference<Looper> looper) throws InterruptedException {
        // Typed Object because a failure delivers a String and a success a response; the
        // instanceof check tells them apart.
        AtomicReference<Object> result = new AtomicReference<>();
        APICallClass.getInstance().getVideoList("1", sort, catId, page, "", new APICallClass.APIVideoListCallback() {
            @Override
            public void onFailure(String message) {
                result.set(message);
            }

            @Override
            public void onResponse(TrendingVideoListResponse response, String message) {
                if (looper != null) {
                    looper.set(Looper.myLooper());
                }
                result.set(response);
            }
        });
        // If the wait ends with no value, the next assertion reports "no reply" instead of a
        // failing cast.
        CreateFixture.waitUntil(() -> result.get() != null);
        assertNotNull("no reply", result.get());
        assertFalse("failed: " + result.get(), result.get() instanceof String);
        return (TrendingVideoListResponse) result.get();
    }

    private static List<Integer> ids(TrendingVideoListResponse response) {
        List<Integer> ids = new ArrayList<>();
        for (TrendingVideoListResponse.Video video : response.getVideos()) {
            ids.add(video.getId());
        }
        return ids;
    }
}
