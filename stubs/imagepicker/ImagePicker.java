/*
 * Stand-in for the image picker library, under the name the app imports (imagepicker.ImagePicker):
 * pickImage opens the system's image picker; handleResult copies the picked image into the app's
 * cache and hands that file to the listener.
 */
package imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    /** Request codes of this picker: this base plus the caller's type (0..255). */
    private static final int REQUEST_PICK = 0x3A00;

    public enum ImageSource {GALLERY, CAMERA}

    public interface ImagePickerListener {
        void onImageSelected(File imageFile, ImageSource source, int type);

        void onImageCancelled(ImageSource source, int type);

        void onImageError(Exception e, ImageSource source, int type);
    }

    public static void pickImage(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK | (type & 0xff));
    }

    /** The photo of a camera capture; this picker only opens the gallery, so there is none. */
    public static File getCameraImageFile(Context context) {
        return null;
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, Activity activity, ImagePickerListener listener) {
        if ((requestCode & ~0xff) != REQUEST_PICK) {
            return;
        }
        int type = requestCode & 0xff;
        if (resultCode != Activity.RESULT_OK) {
            listener.onImageCancelled(ImageSource.GALLERY, type);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onImageError(new IOException("No image was picked"), ImageSource.GALLERY, type);
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            listener.onImageError(e, ImageSource.GALLERY, type);
            return;
        }
        listener.onImageSelected(file, ImageSource.GALLERY, type);
    }
}
