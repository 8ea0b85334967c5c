/*
 * Provides static helpers with no state beyond a few shared static fields. Both folder getters
 * create their folder on each call and return a path ending in a separator, so callers append a
 * file name directly, as createSavedFilePath does. Theme and sticker lists are cached as Gson JSON
 * in the app_utils preferences, next to the package name that saved them, with separate timestamp
 * setters. The bitmap helpers decode, rotate by EXIF, scale and blend, and the format helpers turn
 * seconds, milliseconds and bytes into labels.
 */
package statusvideo.magicvideomaker.magic.ly.Common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Activity.ArrangePhotosActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.StickerModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeModel;
import statusvideo.magicvideomaker.magic.ly.Slideshow.TextStrickers.StickerItem;

/**
 * Static helpers shared by the screens: folders (the app folder for template assets, and the one
 * creations folder that every export writes to and My Creations lists), media scanning, sizes,
 * bitmaps, the slideshow label tables and the store caches.
 */
public class AppUtils {

    /** Stickers placed on the current editing screen; their index is the tag they carry. */
    public static ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Starts at -1, which is no valid index into stickerItems.
     */
    public static int selectedStickerIndex = -1;

    /** Transition styles of the multiple-photos screen, by effect number (0 and 19 are random). */
    public static String[] styleNames = {"Random 3D", "Turn", "Turn Back", "Flip Side", "Flip", "Flip Alt",
            "Flip Edge", "Quarter Back", "Quarter", "Quarter Flat", "Quarter Flat Back", "Flip Back", "Flip Over",
            "Flip Flat", "Camera Flip", "Front", "Right", "Top", "Back", "Random Mask", "Star", "Leaf", "Ring",
            "Corner Circle", "Circle", "Diamond", "Diamond Frame", "Ring Mask", "Oval Cross", "Hexagon", "Star 2",
            "Pie", "Mosaic", "Arrow", "Chevron", "Ellipse", "Grid", "Stripes", "Columns", "Top Circle", "Split",
            "Right Circle", "Corner", "Triangle", "Triangle 2", "Triangle 3"};
    /**
     * Holds 46 drawables, the same count as styleNames (0 to 45), so the two tables can be read at
     * the same index.
     */
    public static int[] themeThumbIds = {R.drawable.style_thumb_0, R.drawable.style_thumb_1, R.drawable.style_thumb_2,
            R.drawable.style_thumb_3, R.drawable.style_thumb_4, R.drawable.style_thumb_5, R.drawable.style_thumb_6,
            R.drawable.style_thumb_7, R.drawable.style_thumb_8, R.drawable.style_thumb_9, R.drawable.style_thumb_10,
            R.drawable.style_thumb_11, R.drawable.style_thumb_12, R.drawable.style_thumb_13, R.drawable.style_thumb_14,
            R.drawable.style_thumb_15, R.drawable.style_thumb_16, R.drawable.style_thumb_17, R.drawable.style_thumb_18,
            R.drawable.style_thumb_19, R.drawable.style_thumb_20, R.drawable.style_thumb_21, R.drawable.style_thumb_22,
            R.drawable.style_thumb_23, R.drawable.style_thumb_24, R.drawable.style_thumb_25, R.drawable.style_thumb_26,
            R.drawable.style_thumb_27, R.drawable.style_thumb_28, R.drawable.style_thumb_29, R.drawable.style_thumb_30,
            R.drawable.style_thumb_31, R.drawable.style_thumb_32, R.drawable.style_thumb_33, R.drawable.style_thumb_34,
            R.drawable.style_thumb_35, R.drawable.style_thumb_36, R.drawable.style_thumb_37, R.drawable.style_thumb_38,
            R.drawable.style_thumb_39, R.drawable.style_thumb_40, R.drawable.style_thumb_41, R.drawable.style_thumb_42,
            R.drawable.style_thumb_43, R.drawable.style_thumb_44, R.drawable.style_thumb_45};
    /** Labels of the frames in assets/frames, in their listed order (position 0 is no frame). */
    public static String[] frameNames = {"None", "Frame 1", "Frame 2", "Frame 3", "Frame 4", "Frame 5",
            "Frame 6", "Frame 7", "Frame 8", "Frame 9"};

    /**
     * Names the one preferences file used by updateLastVisit and the theme and sticker caches.
     */
    private static final String PREFS = "app_utils";

    public static boolean isNetworkAvailable(Context context) {
        return StorageHelper.isNetworkAvailable(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The app's own folder (template assets, watermark, notification icons), with a trailing separator. */
    public static String getAppFolderPath(Context context) {
        File folder = new File(context.getExternalFilesDir(null), "Magicaly");
        // mkdirs does nothing when the folder exists. Its result is ignored, so the path is
        // returned either way.
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /** The folder that every export writes to and My Creations lists, with a trailing separator. */
    public static String getSavedVideosFolder(Context context) {
        // Lies on shared external storage under Movies, unlike the app folder, so exports can
        // reach the media store once scanned.
        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_MOVIES + File.separator + "Magically");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /** A new file path in the creations folder. */
    public static String createSavedFilePath(Context context) {
        // Names the file by the current milliseconds, as Video_<millis>.mp4; two calls in the same
        // millisecond give the same path.
        return getSavedVideosFolder(context) + "Video_" + System.currentTimeMillis() + ".mp4";
    }

    public static void createAppFolder(Context context) {
        // Called only for the side effect: each getter creates its folder.
        getAppFolderPath(context);
        getSavedVideosFolder(context);
    }

    /** The file name of a url without its extension, e.g. ".../birthday.zip" gives "birthday". */
    public static String getFolderName(String url) {
        // Keeps the text after the last '/', or the whole string if there is none. A dot at index
        // 0 is kept, so ".zip" stays ".zip"; "a/b.c.zip" gives "b.c".
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        ArrangePhotosActivity.copyFile(new File(sourcePath), new File(targetPath));
    }

    public static void scanMediaFile(Context context, File file) {
        // Null MIME types and callback let the scanner work the type out itself. The application
        // context keeps the scan from holding a screen.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Adds every video of the creations folder to the media store, after an export. */
    public static void refreshGallery(Context context) {
        // listFiles returns null when the folder cannot be read. Otherwise every file in it is
        // scanned, whatever its type.
        File[] files = new File(getSavedVideosFolder(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                scanMediaFile(context, file);
            }
        }
    }

    public static String formatTime(int seconds) {
        // Minutes are not wrapped into hours: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(String milliseconds) {
        // Takes a string of milliseconds, e.g. "95400" gives 95 seconds, shown as "01:35". A
        // non-numeric string throws NumberFormatException.
        return formatTime((int) (Long.parseLong(milliseconds) / 1000));
    }

    public static String getFileSizeInMb(int bytes) {
        // Reports binary megabytes to two decimals: 3145728 bytes gives "3.00". The int argument
        // limits sizes to below 2 GiB.
        return String.format(Locale.US, "%.2f", bytes / (1024f * 1024f));
    }

    public static void setupFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** A plain file path for a picked image, given as a path or a file:// uri. */
    public static String resolveImagePath(String path, Context context) {
        return path.startsWith("file:") ? Uri.parse(path).getPath() : new File(path).getAbsolutePath();
    }

    public static void updateLastVisit(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("last_visit", System.currentTimeMillis()).apply();
    }

    /** Turns a bitmap upright by its EXIF orientation; an upright one is returned as it is. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Handles only the three plain rotations; mirrored orientations map to 0 and come back
        // unchanged.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new filtered bitmap and leaves the input as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap loadBitmap(String path, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            // EXIF is read from the same path; if it cannot be read, the decoded bitmap is
            // returned unrotated.
            return rotateBitmap(bitmap, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return bitmap;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Stretches to the exact size without keeping the aspect ratio, with filtering on.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Draws the second bitmap, then the first over it, each at its own opacity (0 to 1), on a width x height canvas. */
    public static Bitmap blendBitmaps(Bitmap first, Bitmap second, int width, int height, int firstAlpha, int secondAlpha) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Because the opacities are ints, only 0 and 1 map into Paint's 0..255 range: 0 gives 0
        // and 1 gives 255.
        paint.setAlpha(255 * secondAlpha);
        // A null source rect draws the whole bitmap stretched into the bounds. The second goes
        // first so the first lands on top.
        canvas.drawBitmap(second, null, bounds, paint);
        paint.setAlpha(255 * firstAlpha);
        canvas.drawBitmap(first, null, bounds, paint);
        return result;
    }

    /** The loader animation that the gallery cells show while their photo loads. */
    public static RequestBuilder<Drawable> thumbnailRequest(Context context) {
        // The application context ties the request to the app's lifetime rather than to one
        // screen.
        return Glide.with(context.getApplicationContext()).load(Uri.parse("file:///android_asset/loader.gif"));
    }

    public static String getCurrentPackageName() {
        return MyApplication.getAppContext().getPackageName();
    }

    public static void saveThemes(Context context, ThemeModel themes) {
        // Saves the package name with the JSON, so getSavedPackageName can be compared with the
        // running package.
        prefs(context).edit().putString("themes", new Gson().toJson(themes)).putString("themes_package", context.getPackageName()).apply();
    }

    public static void saveThemeTimestamp(Context context) {
        // Kept separate from saveThemes, which does not stamp the time itself.
        prefs(context).edit().putLong("themes_time", System.currentTimeMillis()).apply();
    }

    public static ThemeModel getSavedThemes(Context context) {
        // Gson returns null for a null string, so nothing saved yields null; the same holds for
        // getSavedStickers.
        return new Gson().fromJson(prefs(context).getString("themes", null), ThemeModel.class);
    }

    public static String getSavedPackageName(Context context) {
        return prefs(context).getString("themes_package", null);
    }

    public static void saveStickers(Context context, StickerModel stickers) {
        prefs(context).edit().putString("stickers", new Gson().toJson(stickers)).putString("stickers_package", context.getPackageName()).apply();
    }

    public static void saveStickerTimestamp(Context context) {
        prefs(context).edit().putLong("stickers_time", System.currentTimeMillis()).apply();
    }

    public static StickerModel getSavedStickers(Context context) {
        return new Gson().fromJson(prefs(context).getString("stickers", null), StickerModel.class);
    }

    public static String getSavedStickerPackage(Context context) {
        return prefs(context).getString("stickers_package", null);
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
