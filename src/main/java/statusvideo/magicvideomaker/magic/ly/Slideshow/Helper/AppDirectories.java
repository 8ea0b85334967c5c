/*
 * Creates, when missing, the app-private folders used for downloads, theme zips, stickers and
 * online music, and returns each as an absolute path that ends in a separator. The download folder
 * sits under the cache directory and takes its name from a string resource. The other three use
 * fixed names under the files directory.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import statusvideo.magicvideomaker.magic.ly.R;

public class AppDirectories {
    public static String getDownloadDirectory(Activity activity) {
        File file;
        String directory = activity.getCacheDir().getAbsolutePath() + File.separator +
                activity.getResources().getString(R.string.download_directory);

        file = new File(directory);
        if (!file.exists()) {
            // Only one level is created. The parent comes from getCacheDir or getFilesDir, which
            // Android hands back as an existing directory.
            file.mkdir();
        }

        // The trailing separator lets callers append a bare file name, e.g. path + "a.mp3".
        return file.getAbsolutePath()+File.separator;
    }
    public static String getThemeZipDirectory(Activity activity) {
        File file;
        String directory = activity.getFilesDir().getAbsolutePath() + File.separator + "Theme_Zip";

        file = new File(directory);
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath()+File.separator;
    }
    public static String getStickerDirectory(Activity activity) {
        File file;
        String directory = activity.getFilesDir().getAbsolutePath() + File.separator + "Sticker";

        file = new File(directory);
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath()+File.separator;
    }
    /**
     * Takes a plain Context rather than an Activity, so it can be called from code that has no
     * activity.
     */
    public static String getOnlineMusicDirectory(Context context) {
        File file;
        String directory = context.getFilesDir().getAbsolutePath() + File.separator + "OnlineMusic";

        file = new File(directory);
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath()+File.separator;
    }
}
