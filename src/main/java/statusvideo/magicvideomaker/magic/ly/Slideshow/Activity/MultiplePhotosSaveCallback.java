/*
 * Hands a finished slideshow to the save screen when the ad library invokes its MyCallback. The
 * file path goes under AppConstants.savedFilePathKey, with isFromSlideshow set to true.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.content.Intent;

import com.pesonal.adsdk.AppManage;

import statusvideo.magicvideomaker.magic.ly.Common.Activity.SaveVideoActivity;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppConstants;

class MultiplePhotosSaveCallback implements AppManage.MyCallback {
    final String path;
    final MultiplePhotosActivity activity;

    MultiplePhotosSaveCallback(MultiplePhotosActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void callbackCall() {
        Intent intent = new Intent(activity, SaveVideoActivity.class);
        intent.putExtra(AppConstants.savedFilePathKey, path);
        intent.putExtra("isFromSlideshow", true);
        activity.startActivity(intent);
        // Finishing removes the editor from the back stack, so Back from the save screen does not
        // return here.
        activity.finish();
    }
}
