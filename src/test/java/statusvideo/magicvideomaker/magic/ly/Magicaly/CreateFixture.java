package statusvideo.magicvideomaker.magic.ly.Magicaly;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.music.Crop_cutteraudio_activity;

/**
 * For the screen tests: photos and songs made on the device, a sample template of the stand-in
 * server unpacked where the app unpacks downloads, waiting for background work, taps, touches and
 * list rows, the network and storage permission, and what ffmpeg reads from a video.
 */
public class CreateFixture {
    static final Path TEMPLATES = Paths.get("stubs/server/data/templates");

    /** A PNG (a JPEG where the name ends in .jpg) of vertical stripes, one colour each, of the given right edges. */
    public static File photo(File file, int width, int height, int[] colors, int[] stripeEnds) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int left = 0;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(left, 0, stripeEnds[i], height, paint);
            left = stripeEnds[i];
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (file.getName().endsWith(".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    public static File photo(File file, int width, int height, int color) throws IOException {
        return photo(file, width, height, new int[]{color}, new int[]{width});
    }

    /** Decodes a PNG the app wrote. */
    public static Bitmap bitmap(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** An mp3 of a tone, as a song on the device. */
    public static File song(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getAbsolutePath());
        return file;
    }

    /** A song whose length the device's metadata reader knows. */
    public static File makeSong(File dir, String name, int seconds) throws Exception {
        File song = song(new File(dir, name), seconds);
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return song;
    }

    /** Sets the range in the trimmer that the intent opens and taps done, returns the trimmer. */
    public static Activity trim(Intent trimmerIntent, int start, int end) {
        Activity trimmer = Robolectric.buildActivity(Crop_cutteraudio_activity.class, trimmerIntent).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.seek_start)).setProgress(start);
        ((SeekBar) trimmer.findViewById(R.id.seek_end)).setProgress(end);
        trimmer.findViewById(R.id.txt_crop_done).performClick();
        return trimmer;
    }

    /** Unpacks the server's sample template into the app folder, as the download does, and describes it as the list does. */
    public static TrendingVideoListResponse.Video template(Context context, String name) throws IOException {
        File folder = new File(AppUtils.getAppFolderPath(context) + name);
        folder.mkdirs();
        try (var files = Files.list(TEMPLATES.resolve(name))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, folder.toPath().resolve(file.getFileName().toString()));
            }
        }
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(TEMPLATES.resolve(name + ".properties").toFile())) {
            properties.load(in);
        }
        // The list's fields, as the server answers them from this file.
        JsonObject json = new JsonObject();
        for (String key : properties.stringPropertyNames()) {
            json.addProperty(key, properties.getProperty(key));
        }
        json.addProperty("new_assets", "http://127.0.0.1:8765/templates/" + name + ".zip");
        json.addProperty("new_video", new File(folder, "output.mp4").getAbsolutePath());
        TrendingVideoListResponse.Video video = new Gson().fromJson(json, TrendingVideoListResponse.Video.class);
        return video;
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper and moves its clock on by the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen that from started last, checking that it is the expected one. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(300);
        return activity;
    }

    /** A row of a list, laid out with the row in view. */
    public static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    /** Taps the button, checks the screen that it starts for a result and the request code, and returns the request. */
    public static ShadowActivity.IntentForResult clickForResult(Activity activity, int button, Class<? extends Activity> screen,
            int requestCode) {
        click(activity, button);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    public static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(event(action, x, y));
    }

    /** A finger put down at one point, moved to another and lifted there. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /** Takes the device off the network; returns its connectivity service. */
    public static ConnectivityManager offline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        return connectivity;
    }

    /** Puts the device back on a Wi-Fi network. */
    public static void online(ConnectivityManager connectivity) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Whether two colours differ by less than 40 in each channel. */
    public static boolean near(int color, int pixel) {
        return Math.abs(Color.red(color) - Color.red(pixel)) < 40 && Math.abs(Color.green(color) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(color) - Color.blue(pixel)) < 40;
    }

    public static boolean near(int color, int[] rgb) {
        return near(color, Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    /** Opens the save screen and waits until its player has loaded the video. */
    public static void assertSaveScreenPlays(Intent saved) throws InterruptedException {
        SaveVideoActivity save = Robolectric.buildActivity(SaveVideoActivity.class, saved).setup().get();
        Player player = ((PlayerView) save.findViewById(R.id.pv_video_player)).getPlayer();
        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
    }

    /** The video's picture at the given second. */
    public static Bitmap frame(File video, double second) throws Exception {
        File png = new File(video.getParent(), "frame.png");
        ffmpeg("-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-frames:v", "1", png.getAbsolutePath());
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    /** The RGB of one pixel of a video's frame at the given second. */
    public static int[] pixel(File video, double second, int x, int y) throws Exception {
        byte[] rgb = ffmpeg("-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-vf", "crop=2:2:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    /** What ffprobe says of a file's streams, e.g. "video 540 960\naudio 44100". */
    public static String probe(File file) throws Exception {
        return ffprobe("stream=codec_type,width,height,sample_rate", file).replace(",", " ");
    }

    /** A media file's length in seconds, as ffprobe reads it. */
    public static double probeSeconds(File file) throws Exception {
        return Double.parseDouble(ffprobe("format=duration", file));
    }

    private static String ffprobe(String entries, File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getAbsolutePath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /** Runs ffmpeg, overwriting its output, and returns what it writes to its standard output. */
    public static byte[] ffmpeg(String... arguments) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        all.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(all).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertTrue("ffmpeg failed", process.waitFor() == 0);
        return out;
    }
}
