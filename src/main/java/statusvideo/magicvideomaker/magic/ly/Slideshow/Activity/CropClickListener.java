/*
 * Crops the file at the given path when the save button is tapped, through the crop screen's view,
 * and carries the position and single-photo flag that CropResultCallback reads back from this
 * listener.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.net.Uri;
import android.view.View;

import java.io.File;

class CropClickListener implements View.OnClickListener {
    final String path;
    final int selectedPos;
    final boolean fromSingle;
    final CropPhotoActivity activity;

    CropClickListener(CropPhotoActivity activity, String path, int selectedPos, boolean fromSingle) {
        this.activity = activity;
        this.path =  path;
        this.selectedPos = selectedPos;
        this.fromSingle = fromSingle;
    }

    @Override
    public void onClick(View v) {
        activity.cropView.crop(Uri.fromFile(new File(path))).execute(new CropResultCallback(this));
    }

}
