package statusvideo.magicvideomaker.magic.ly.Magicaly.Crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;

/**
 * Saves the crop screen's results as PNG files in the app folder, one file per image slot.
 */
public class CropUtils {

    /**
     * Writes the bitmap as fileName in the app folder and returns the file's path, or null when it
     * can't be written.
     */
    public static String saveCropped(String fileName, Bitmap bitmap) {
        File file = new File(AppUtils.getAppFolderPath(MyApplication.getAppContext()), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the view as it is shown into a bitmap of its size.
     */
    public static Bitmap captureLayout(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
