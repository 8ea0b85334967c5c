/*
 * After a successful crop, shows progress and, 50 ms later on the main thread, shrinks large
 * results, stores the result in MyApplication.sharedBitmap, writes it to a timestamped file in the
 * .crop temp directory, and opens EditPhotosActivity with the position, the single-photo flag and
 * that file's path.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;

import com.isseiaoki.simplecropview.callback.CropCallback;

class CropResultCallback implements CropCallback {

    final CropClickListener clickListener;

    CropResultCallback(CropClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(final Bitmap cropbit) {
        clickListener.activity.nextButton.setVisibility(View.GONE);
        clickListener.activity.progressBar.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        // Read from the listener before posting, so the delayed task uses these values.
        final int selectedPos = clickListener.selectedPos;
        final boolean fromSingle = clickListener.fromSingle;
        handler.postDelayed(() -> {
            MyApplication.sharedBitmap = cropbit;
            // Either side decides. 4000x3000 is over 3000, so it is quartered to 1000x750.
            // 2000x1500 is halved to 1000x750. 800x600 is kept as it is.
            if (cropbit.getWidth() > 3000 || cropbit.getHeight() > 3000) {
                int scaledWidth = cropbit.getWidth() / 4;
                int scaledHeight = cropbit.getHeight() / 4;
                Bitmap bm = Bitmap.createScaledBitmap(cropbit, scaledWidth, scaledHeight, true);
                MyApplication.sharedBitmap = bm;
            } else if (cropbit.getWidth() > 1000 || cropbit.getHeight() > 1000) {
                int scaledWidth = cropbit.getWidth() / 2;
                int scaledHeight = cropbit.getHeight() / 2;
                Bitmap bm = Bitmap.createScaledBitmap(cropbit, scaledWidth, scaledHeight, true);
                MyApplication.sharedBitmap = bm;
            }
            File croppedFile = new File(StorageHelper.getTempDir(".crop"), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(croppedFile);
                // The bytes are PNG even though the name ends in .jpg. PNG ignores the quality
                // value 100.
                MyApplication.sharedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not the write succeeded, because write errors are only logged.
            Intent intent = new Intent(clickListener.activity, EditPhotosActivity.class);
            intent.putExtra("selectedPos", selectedPos);
            intent.putExtra("isFromSingle", fromSingle);
            intent.putExtra("imgpath", croppedFile.getAbsolutePath());
            clickListener.activity.startActivity(intent);
        }, 50);
    }

    @Override
    public void onError(Throwable e) {
    }
}
