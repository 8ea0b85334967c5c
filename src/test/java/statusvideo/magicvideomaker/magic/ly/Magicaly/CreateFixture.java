package statusvideo.magicvideomaker.magic.ly.Magicaly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import statusvideo.magicvideomaker.magic.ly.Common.Service.TrendingVideoListResponse;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;

/**
 * For the template-video tests: photos and songs made on the device, a sample template of the
 * stand-in server unpacked where the app unpacks downloads, and waiting for background work.
 */
public class CreateFixture {
    static final Path TEMPLATES = Paths.get("stubs/server/data/templates");

    /** A PNG of vertical stripes, one colour each, of the given right edges. */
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
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-y", file.getAbsolutePath());
        return file;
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

    /** The RGB of one pixel of a video's frame at the given second. */
    public static int[] pixel(File video, double second, int x, int y) throws Exception {
        byte[] rgb = ffmpeg("-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-vf", "crop=2:2:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    /** What ffprobe says of a file's streams, e.g. "video 540 960\naudio 44100". */
    public static String probe(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height,sample_rate",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim().replace(",", " ");
        process.waitFor();
        return out;
    }

    static byte[] ffmpeg(String... arguments) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        all.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(all).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertTrue("ffmpeg failed", process.waitFor() == 0);
        return out;
    }
}
